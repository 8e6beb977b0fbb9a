/*
 * JUnit tests that build each DialogFactory dialog on the event thread, show it, press its button
 * or Escape, and check that it was disposed. show makes the dialog visible with invokeLater, which
 * returns even if the dialog is modal, and then polls isShowing. assertClosed polls isDisplayable,
 * so a dialog that is only hidden and not disposed fails. all matches with isInstance, so
 * subclasses count, and unlike SwingDriver it does not test the root itself.
 */
package pl.com.galmelix.digitalsignature.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class DialogFactoryTest {

	@Test
	public void messageDialogShowsMessageAndClosesOnButton() throws Exception {
		JDialog dialog = show(() -> DialogFactory.createDialog("Title", "Message"));
		assertEquals("Title", dialog.getTitle());
		// The first text component in depth-first order is taken as the one holding the message.
		assertEquals("Message", find(dialog, JTextComponent.class).getText());
		SwingUtilities.invokeAndWait(() -> button(dialog).doClick());
		assertClosed(dialog);
	}

	@Test
	public void messageDialogClosesOnEscape() throws Exception {
		JDialog owner = new JDialog();
		JDialog dialog = show(() -> DialogFactory.createOwnedDialog(owner, "T", "M"));
		JTextComponent text = find(dialog, JTextComponent.class);
		// The key press is dispatched to the text component, not to the dialog, so the dialog's
		// Escape handling must act on a key event that reaches it from a child.
		SwingUtilities.invokeAndWait(() -> text.dispatchEvent(
				new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		assertClosed(dialog);
	}

	@Test
	public void everyFactoryDialogShowsTitleAndMessageAndClosesOnOk() throws Exception {
		// The resource dialog is only checked for closing; its title and text are not compared.
		JDialog resource = show(() -> DialogFactory.createResourceDialog(null));
		SwingUtilities.invokeAndWait(() -> button(resource).doClick());
		assertClosed(resource);
		// A null owner, a JDialog owner and the frame variant must all give the same title and
		// text.
		for (Callable<JDialog> create : java.util.Arrays.<Callable<JDialog>>asList(
				() -> DialogFactory.createInfoDialog(null, "Info", "Text"),
				() -> DialogFactory.createInfoDialog(new JDialog(), "Info", "Text"),
				() -> DialogFactory.createInfoDialogForFrame(null, "Info", "Text"))) {
			JDialog dialog = show(create);
			assertEquals("Info", dialog.getTitle());
			boolean found = false;
			// The text may be in any label of the dialog, so every label is checked, not just the
			// first.
			for (JLabel label : all(dialog, JLabel.class, new java.util.ArrayList<JLabel>())) {
				found |= "Text".equals(label.getText());
			}
			assertTrue(found);
			SwingUtilities.invokeAndWait(() -> button(dialog).doClick());
			assertClosed(dialog);
		}
	}

	private static JDialog show(Callable<JDialog> create) throws Exception {
		JDialog[] holder = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				holder[0] = create.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SwingUtilities.invokeLater(() -> holder[0].setVisible(true));
		// Up to 100 waits of 50 ms, about five seconds, before the assertion below fails.
		for (int i = 0; i < 100 && !holder[0].isShowing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(holder[0].isShowing());
		return holder[0];
	}

	private static void assertClosed(JDialog dialog) throws Exception {
		// Same five-second limit as show.
		for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dialog.isDisplayable());
	}

	/** The dialog's own button, not a scroll bar's arrow. */
	private static AbstractButton button(JDialog dialog) {
		for (AbstractButton b : all(dialog, AbstractButton.class, new java.util.ArrayList<AbstractButton>())) {
			// Scroll bar arrows are AbstractButtons too and can come first in the walk when the
			// message is in a scroll pane. If no other button exists, null is returned and the
			// caller's doClick throws.
			if (!(b.getParent() instanceof javax.swing.JScrollBar)) {
				return b;
			}
		}
		return null;
	}

	static <T> T find(Container root, Class<T> type) {
		// Throws IndexOutOfBoundsException when nothing of that type is found.
		return all(root, type, new java.util.ArrayList<T>()).get(0);
	}

	public static <T> java.util.List<T> all(Container root, Class<T> type, java.util.List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				all((Container) c, type, found);
			}
		}
		return found;
	}
}
