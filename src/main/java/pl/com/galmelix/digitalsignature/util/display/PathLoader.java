/*
 * A task that, when run, points the browser from WebDocumentViewer.getBrowser for the viewer at
 * the stored path.
 */
package pl.com.galmelix.digitalsignature.util.display;

/**
 * Shows the file at a path in the viewer's browser.
 */
class PathLoader implements Runnable {

	final WebDocumentViewer viewer;

	final String path;

	PathLoader(WebDocumentViewer viewer, String path) {
		this.viewer = viewer;
		this.path = path;
	}

	@Override
	public void run() {
		WebDocumentViewer.getBrowser(viewer).navigate(path);
	}
}
