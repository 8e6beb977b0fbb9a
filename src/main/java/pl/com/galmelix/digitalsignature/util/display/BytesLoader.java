/*
 * When run, sets the given HTML string as the content of the viewer's browser, which it gets from
 * WebDocumentViewer.getBrowser.
 */
package pl.com.galmelix.digitalsignature.util.display;

/**
 * Shows HTML text in the viewer's browser.
 */
class BytesLoader implements Runnable {

	final WebDocumentViewer viewer;

	final String html;

	BytesLoader(WebDocumentViewer viewer, String html) {
		this.viewer = viewer;
		this.html = html;
	}

	@Override
	public void run() {
		WebDocumentViewer.getBrowser(viewer).setHTMLContent(html);
	}
}
