// Stand-in for the DJ Native Swing library (chrriis.dj.nativeswing), which is not served:
// the embedded web browser is a JEditorPane showing the page or the HTML it is given.
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import chrriis.dj.nativeswing.NSOption;

public class JWebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane editor = new JEditorPane();

	/**
	 * The options are ignored here; the library applies them.
	 */
	public JWebBrowser(NSOption... options) {
		super(new BorderLayout());
		editor.setEditable(false);
		editor.setContentType("text/html");
		add(new JScrollPane(editor), BorderLayout.CENTER);
	}

	public static NSOption destroyOnFinalization() {
		return new NSOption();
	}

	public static NSOption proxyComponentHierarchy() {
		return new NSOption();
	}

	/**
	 * Does nothing here; the library toggles its menu, button, address and status bars.
	 */
	public void setBarsVisible(boolean visible) {
	}

	public void setStatusBarVisible(boolean visible) {
	}

	/** Shows a file (a path) or a URL. */
	public boolean navigate(String resourceLocation) {
		try {
			File file = new File(resourceLocation);
			editor.setPage(file.exists() ? file.toURI().toURL() : new URL(resourceLocation));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean setHTMLContent(String html) {
		editor.setText(html);
		return true;
	}
}
