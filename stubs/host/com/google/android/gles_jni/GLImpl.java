// Host stand-in (a renderer, not rebuilt) for Android's native GL binding, which Robolectric
// cannot load.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
