/*
 * A task that, when run, makes the browser that WebDocumentViewer.getBrowser returns for the
 * viewer navigate to the stored file name.
 */
package pl.com.galmelix.digitalsignature.util.display;

/**
 * Shows a file, given by its name, in the viewer's browser.
 */
class FileLoader implements Runnable {

	final WebDocumentViewer viewer;

	final String fileName;

	FileLoader(WebDocumentViewer viewer, String fileName) {
		this.viewer = viewer;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		WebDocumentViewer.getBrowser(viewer).navigate(fileName);
	}
}
