/*
 * JUnit tests for SignaturePanel: the tree of a counter-signature chain, the detail text that
 * follows the selection and the panel's width, and a view area that shows a list of text lines, a
 * viewer and a message. Signatures are built over a temporary file, and the tests reach into the
 * panel's component tree through find and detailLabel. Where the panel updates itself on the event
 * thread, an empty invokeAndWait flushes the queue before anything is read.
 */
package pl.com.galmelix.digitalsignature.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Robot;
import java.io.File;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.digitalsignature.util.display.ConfigImpl;
import pl.com.galmelix.digitalsignature.util.display.ListStyles;
import pl.com.galmelix.digitalsignature.util.display.ViewerPanel;
import pl.com.galmelix.transport.DataPacket;

public class SignaturePanelTest {

	@Test
	public void showSignatureTreeDetailsAndResize() throws Exception {
		File file = File.createTempFile("signed", ".txt");
		file.deleteOnExit();
		// The outer signature carries a time stamp; counter is given it as its first argument and
		// ends up under it in the tree.
		SignatureWrapper signature = new SignatureWrapper(null, "CN=Alice", "CAdES-T", file.toURI(), new byte[1],
				new TimeStampWrapper(new Date()));
		SignatureWrapper counter = new SignatureWrapper(signature, "CN=Bob", "CAdES", file.toURI(), new byte[1], null);
		SignaturePanel panel = new SignaturePanel(null);
		// Showing only the counter-signature is enough to build the whole chain from the file
		// down.
		panel.showSignature(counter);

		JTree tree = find(panel, JTree.class);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals(file.getName(), ((File) root.getUserObject()).getName());
		DefaultMutableTreeNode signatureNode = (DefaultMutableTreeNode) root.getChildAt(0);
		assertSame(signature, signatureNode.getUserObject());
		assertSame(counter, ((DefaultMutableTreeNode) signatureNode.getChildAt(0)).getUserObject());

		JLabel details = detailLabel(panel);
		// Before any selection, the details describe the signature that was shown, counter.
		assertTrue(details.getText().contains("CN=Bob"));
		// Row 0 is the file and row 1 the outer signature, so selecting row 1 switches the details
		// to Alice.
		tree.setSelectionRow(1);
		assertTrue(details.getText().contains("CN=Alice"));
		assertTrue(details.getText().contains("CAdES-T"));

		// The label sits in a viewport; the viewport's parent is the scroll pane, and the scroll
		// pane's parent is the info panel.
		JPanel infoPanel = (JPanel) details.getParent().getParent().getParent();
		infoPanel.setSize(300, 100);
		// The empty task flushes the events the resize queued, so the details are rebuilt before
		// they are read.
		EventQueue.invokeAndWait(() -> { });
		String before = details.getText();
		infoPanel.setSize(500, 100);
		EventQueue.invokeAndWait(() -> { });
		// Different text at 500 than at 300 shows that the details are laid out to the panel's
		// width.
		assertNotEquals(before, details.getText());
		assertTrue(details.getText().contains("456"));
	}

	@Test
	public void textAndTextViewShowAtOnceInAShowingPanel() throws Exception {
		SignaturePanel panel = new SignaturePanel(null);
		ViewerPanel view = new ViewerPanel(true, false, null);
		panel.setView(view);
		JFrame frame = new JFrame();
		try {
			EventQueue.invokeAndWait(() -> { frame.add(panel); frame.pack(); frame.setVisible(true); });
			// waitForIdle lets the frame finish showing before any text is added.
			new Robot().waitForIdle();
			// Both calls run in one event-thread task, so the test checks that the text list and
			// the viewer are shown together and that neither replaces the other.
			EventQueue.invokeAndWait(() -> { panel.showText("first line\nsecond line\nthird"); panel.showTextView("checking", null); });
			EventQueue.invokeAndWait(() -> { });
			ListStyles text = find(panel, ListStyles.class);
			// Three lines split at the newlines give three list rows.
			assertEquals(3, find(text, JList.class).getModel().getSize());
			// A nonzero width on both shows that both were laid out in the showing frame.
			assertTrue(text.getWidth() > 0 && view.getWidth() > 0);
		} finally {
			// Disposed in finally, so a failed assertion leaves no window open.
			frame.dispose();
		}
	}

	@Test
	public void showSignatureViewAndTextView() throws Exception {
		SignaturePanel panel = new SignaturePanel(null);
		ViewerPanel view = new ViewerPanel(true, false, null);
		panel.setView(view);
		panel.showSignatureView(new DataPacket("signed text".getBytes(), "document.xml"), 0, null);
		// The viewer for the packet appears asynchronously; find returns null until then, so it is
		// polled for about five seconds.
		for (int i = 0; i < 100 && find(view, ConfigImpl.class) == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(find(view, ConfigImpl.class) != null);
		assertTrue(SwingUtilities.isDescendingFrom(view, panel));

		panel.showTextView("checking", null);
		// The message goes in as the view's first child, a label.
		assertTrue(((JLabel) view.getComponent(0)).getText().contains("checking"));
	}

	private static JLabel detailLabel(Container container) {
		for (Component c : container.getComponents()) {
			// Only a label directly inside a viewport counts, which picks out the scrolled details
			// from the other labels.
			if (c instanceof JLabel && container instanceof JViewport) {
				return (JLabel) c;
			}
			if (c instanceof Container && detailLabel((Container) c) != null) {
				return detailLabel((Container) c);
			}
		}
		return null;
	}

	static <T> T find(Container container, Class<T> type) {
		// Returns the first match in depth-first order, or null; the tests rely on null to poll
		// until a component appears.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}
}
