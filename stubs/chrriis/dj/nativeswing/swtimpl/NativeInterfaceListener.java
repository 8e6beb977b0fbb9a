// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served.
package chrriis.dj.nativeswing.swtimpl;

public interface NativeInterfaceListener {

	void nativeInterfaceInitialized();

	void nativeInterfaceOpened();

	void nativeInterfaceClosed();
}
