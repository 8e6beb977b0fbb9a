/*
 * Drains the panel's waiting data one item at a time. For each item it picks a viewer class by
 * name, loads the bytes into a new viewer, and sets that viewer as the panel's content. The panel
 * is marked as loading from construction until the queue is found empty. Taking data and setting
 * content both happen under the shared lock.
 */
package pl.com.galmelix.digitalsignature.util.display;

import pl.com.galmelix.transport.DataPacket;

/**
 * Loads the data waiting in a {@link ViewerPanel} into the viewer named for it and shows it there,
 * until no data waits.
 */
class DisplayThread extends Thread {

	final ViewerPanel panel;

	/** Guards the panel's waiting data. */
	final Object lock;

	final String title;

	/**
	 * @param signatureType the kind of the signature shown, which the viewers do not need
	 */
	DisplayThread(ViewerPanel panel, Object lock, int signatureType, String title) {
		this.panel = panel;
		this.lock = lock;
		this.title = title;
		// The flag is set in the constructor, before start, so the panel shows loading from the
		// moment the thread exists.
		ViewerPanel.setLoading(panel, true);
	}

	@Override
	public void run() {
		while (true) {
			Object data;
			synchronized (lock) {
				data = ViewerPanel.takePendingData(panel);
				// The empty check and the clearing of the loading flag happen together under the
				// lock, so no other holder of the lock can run between them.
				if (data == null) {
					ViewerPanel.setLoading(panel, false);
					return;
				}
			}
			// Loading runs outside the lock, so new data can be queued while a viewer is being
			// filled.
			load(data);
		}
	}

	private void load(Object data) {
		byte[] bytes;
		String name = null;
		if (data instanceof DataPacket) {
			bytes = ((DataPacket) data).getData();
			name = ((DataPacket) data).getName();
		} else {
			bytes = (byte[]) data;
		}
		ClassMapper mapper = ClassMapper.getInstance();
		// A raw byte array has no name, so it always gets the default viewer. A named packet whose
		// name maps to no class also gets it.
		Class<?> viewerClass = name == null ? null : mapper.loadClass(name);
		boolean fitToWindow = ViewerPanel.isFitToWindow(panel);
		BaseSignaturePanel viewer = viewerClass == null ? mapper.createDefault(fitToWindow) : mapper.createInstance(viewerClass, fitToWindow);
		try {
			// A non-null title takes the place of the packet name passed to the viewer.
			viewer.loadSignature(bytes, title == null ? name : title);
			synchronized (lock) {
				ViewerPanel.setContent(panel, viewer);
			}
		} catch (Exception e) {
			// A failed load leaves the previous content in place and shows the message; the loop
			// then moves on to the next item.
			panel.showError(e.getMessage());
		}
	}
}
