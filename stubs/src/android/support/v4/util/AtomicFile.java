// Stand-in for the support library's AtomicFile (served only as an AAR): Android's own
// android.util.AtomicFile does the work.
package android.support.v4.util;

import java.io.File;

public class AtomicFile extends android.util.AtomicFile {
	public AtomicFile(File baseName) {
		super(baseName);
	}
}
