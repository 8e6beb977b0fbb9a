/*
 * JUnit tests for WebDocumentViewer over the stubbed JWebBrowser, whose page is a JEditorPane. A
 * listener on NativeInterface records the close that clear must cause. shown digs the editor out
 * of the browser and polls its document text, flushing the event queue each round, until the
 * expected string appears or about five seconds pass.
 */
package pl.com.galmelix.digitalsignature.util.display;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;

public class WebDocumentViewerTest {

	/**
	 * Set by the listener, which the stub calls on the thread that calls close.
	 */
	private boolean closed = false;

	@Test
	public void showsDocumentsAndClosesBrowser() throws Exception {
		NativeInterface.addNativeInterfaceListener(new NativeInterfaceListener() {
			public void nativeInterfaceInitialized() {
			}

			public void nativeInterfaceOpened() {
			}

			public void nativeInterfaceClosed() {
				closed = true;
			}
		});
		File page = File.createTempFile("v-page", ".html");
		// A file in the working directory, deleted in finally along with the temporary page.
		File local = new File("v-file.html");
		try {
			Files.write(page.toPath(), "<html><body>page text</body></html>".getBytes());
			Files.write(local.toPath(), "<html><body>file text</body></html>".getBytes());
			WebDocumentViewer viewer = new WebDocumentViewer(true);
			viewer.loadText(page.getAbsolutePath());
			assertTrue(shown(viewer, "page text").contains("page text"));
			viewer.loadFile(local.getAbsoluteFile());
			assertTrue(shown(viewer, "file text").contains("file text"));

			viewer.clear();
			// clear must close the native interface, which the listener records.
			assertTrue(closed);
		} finally {
			page.delete();
			local.delete();
		}
	}

	@Test
	public void unreadableStylesheetShowsReadersMessage() throws Exception {
		WebDocumentViewer viewer = new WebDocumentViewer(true);
		// The stylesheet does not exist, so the viewer must show a message that names its absolute
		// path.
		viewer.loadSignature(document("target/v-missing.xsl"), "document.xml");
		String path = new File("target/v-missing.xsl").getAbsolutePath();
		assertTrue(shown(viewer, path).contains(path));
	}

	private static byte[] document(String stylesheet) {
		// An XML document whose stylesheet processing instruction points at the given path.
		return ("<?xml-stylesheet type=\"text/xsl\" href=\"" + stylesheet + "\"?><doc>signed text</doc>").getBytes();
	}

	/** The browser's text once it holds the expected text, or after five seconds. */
	private static String shown(WebDocumentViewer viewer, String expected) throws Exception {
		JEditorPane pane = (JEditorPane) ((javax.swing.JScrollPane) WebDocumentViewer.getBrowser(viewer).getComponent(0))
				.getViewport().getView();
		String text;
		int i = 0;
		do {
			// No pause before the first read, then 50 ms before each later one, for at most 100
			// rounds.
			Thread.sleep(i == 0 ? 0 : 50);
			// The empty task lets updates already queued on the event thread, such as the page
			// load, finish before the text is read.
			SwingUtilities.invokeAndWait(() -> { });
			text = pane.getDocument().getText(0, pane.getDocument().getLength());
		} while (!text.contains(expected) && ++i < 100);
		return text;
	}
}
