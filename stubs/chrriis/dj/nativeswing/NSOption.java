// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served:
// an option given to a native component's constructor.
package chrriis.dj.nativeswing;

public class NSOption {
}
