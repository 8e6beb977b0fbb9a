// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served:
// only the system property the program reads.
package chrriis.dj.nativeswing;

public class NSSystemProperty {

	public static final NSSystemProperty DEPLOYMENT_TYPE = new NSSystemProperty("nativeswing.deployment.type");

	private final String name;

	private NSSystemProperty(String name) {
		this.name = name;
	}

	public String get() {
		return System.getProperty(name);
	}
}
