// Host stand-in (a renderer, not rebuilt) for Android's native EGL binding, which Robolectric
// cannot load: no surface, no context, one config, so that libGDX's Android backend starts.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Nothing reaches a driver, unlike Android's native-backed class: context and surface creation
 * give the EGL_NO_ constants, attribute and surface queries report failure, and most other calls
 * return true.
 */
public class EGLImpl implements EGL10 {
	/**
	 * Reports one config whatever attribList asks for, where Android returns only the configs that
	 * match it.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		if (numConfig != null) {
			numConfig[0] = 1;
		}
		if (configs != null && configs.length > 0) {
			configs[0] = new EGLConfig() {
			};
		}
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return EGL_NO_CONTEXT;
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return EGL_NO_SURFACE;
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
		return EGL_NO_SURFACE;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return EGL_NO_SURFACE;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return false;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		return eglChooseConfig(display, null, configs, configSize, numConfig);
	}

	public EGLContext eglGetCurrentContext() {
		return EGL_NO_CONTEXT;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return EGL_NO_DISPLAY;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return EGL_NO_DISPLAY;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
