// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served.
package chrriis.dj.nativeswing;

public class NativeSwing {

	private NativeSwing() {
	}

	/**
	 * Does nothing here; the library sets up its native integration.
	 */
	public static void initialize() {
	}
}
