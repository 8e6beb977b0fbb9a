// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served:
// open and close only tell the listeners.
package chrriis.dj.nativeswing.swtimpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeInterface {

	private static final List<NativeInterfaceListener> listeners = new CopyOnWriteArrayList<NativeInterfaceListener>();

	private NativeInterface() {
	}

	public static void addNativeInterfaceListener(NativeInterfaceListener listener) {
		listeners.add(listener);
	}

	/**
	 * Never sends nativeInterfaceInitialized, which the library sends once its native side starts.
	 */
	public static void open() {
		for (NativeInterfaceListener listener : listeners) {
			listener.nativeInterfaceOpened();
		}
	}

	public static void close() {
		for (NativeInterfaceListener listener : listeners) {
			listener.nativeInterfaceClosed();
		}
	}
}
