/*
 * Test helpers that drive Swing from the test thread: edt runs a task synchronously on the event
 * thread and returns its result, until polls a condition on that thread, and await and find walk
 * component trees through collect. Matching compares the exact runtime class, so subclasses of the
 * requested type are never returned. password and answer combine await, edt, click and until to
 * fill in and dismiss a dialog and then wait for it to go away, and audit attaches a collecting
 * handler to the logger named pl.com.galmelix.audit.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/** Drives the dialogs from a test thread: components are found by exact class and order, never by text. */
public class SwingDriver {

	public static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				// A checked exception cannot leave the Runnable, so it is wrapped here;
				// invokeAndWait then reports it to the caller inside an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		// Read after invokeAndWait has returned, so it holds what the task set on the event
		// thread; a task returning null gives null.
		return result.get();
	}

	public static void until(BooleanSupplier condition) throws Exception {
		// The condition always runs on the event thread, so it may read Swing state. It is polled
		// every 50 ms, and the 20-second deadline is checked only after a false result.
		for (long end = System.currentTimeMillis() + 20000; !edt(() -> condition.getAsBoolean());) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The showing window of exactly this class, or the component of this class in the newest showing window. */
	public static <T extends Component> T await(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		until(() -> {
			Window[] windows = Window.getWindows();
			// Windows are scanned from the end of getWindows, and the scan stops at the first
			// showing window that holds a match; collect starts at the window itself, so a window
			// of exactly that class matches itself.
			for (int i = windows.length - 1; i >= 0 && found.get() == null; i--) {
				if (windows[i].isShowing()) {
					List<T> list = new ArrayList<T>();
					collect(windows[i], type, list);
					// Reset to null for each showing window without a match, so only a real hit
					// ends the scan.
					found.set(list.isEmpty() ? null : list.get(0));
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** The index-th component of exactly this class under root, depth first. */
	public static <T extends Component> T find(Container root, Class<T> type, int index) {
		List<T> list = new ArrayList<T>();
		collect(root, type, list);
		// Throws IndexOutOfBoundsException when fewer than index + 1 components match; unlike
		// await, it does not wait.
		return list.get(index);
	}

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> list) {
		// Exact class comparison: a subclass of type is skipped, but its children are still
		// searched.
		if (c.getClass() == type) {
			list.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, list);
			}
		}
	}

	public static void click(AbstractButton button) {
		// Queued instead of run with invokeAndWait, so the call returns at once even if the click
		// opens a modal dialog that would otherwise hold the event-thread task until it closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void close(Window window) throws Exception {
		edt(() -> { window.dispose(); return null; });
	}

	/** Types the password into the dialog asking for it, presses OK and waits until it closes. */
	public static void password(String text) throws Exception {
		PasswordDialog dialog = await(PasswordDialog.class);
		edt(() -> { find(dialog, JPasswordField.class, 0).setText(text); return null; });
		// The first JButton in depth-first order is taken as OK, so this relies on OK coming
		// before any other button in the dialog.
		click(find(dialog, JButton.class, 0));
		// Waiting until the dialog is gone keeps the next step from racing the dialog's handling
		// of the click.
		until(() -> !dialog.isShowing());
	}

	/** Answers the option pane now showing. */
	public static void answer(int option) throws Exception {
		JOptionPane pane = await(JOptionPane.class);
		Window window = SwingUtilities.getWindowAncestor(pane);
		// The int is boxed to an Integer value, as the pane's own buttons set it, and the dialog
		// holding the pane closes on that change.
		edt(() -> { pane.setValue(option); return null; });
		until(() -> !window.isShowing());
	}

	// held, so that the logger with the handler is the one AuditLog gets
	private static final Logger AUDIT = Logger.getLogger("pl.com.galmelix.audit");

	/** Collects the audit log's records. */
	public static List<String> audit() {
		List<String> events = new ArrayList<String>();
		// Each call attaches another handler that is never removed, so every later record goes to
		// every list returned so far.
		AUDIT.addHandler(new Handler() {
			public void publish(LogRecord record) {
				// getMessage is the raw message, before any parameters are formatted into it.
				events.add(record.getMessage());
			}
			public void flush() {}
			public void close() {}
		});
		return events;
	}

	public static void disposeAll() throws Exception {
		// Every window the JVM knows is disposed, so no dialog left from one test is still showing
		// when the next test awaits its own.
		edt(() -> { for (Window window : Window.getWindows()) window.dispose(); return null; });
	}
}
