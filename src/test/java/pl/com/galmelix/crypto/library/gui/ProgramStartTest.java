/*
 * Starts both programs through their main methods: InfoFrame in this JVM, and SignatureDialog in a
 * child JVM so that its ending and its exit code can be checked.
 */
package pl.com.galmelix.crypto.library.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.Test;

public class ProgramStartTest {

	@Test
	public void infoFrameMainOpensItsWindow() throws Exception {
		InfoFrame.main(new String[0]);
		InfoFrame frame = null;
		// The window may appear after main returns, so this looks up to 100 times, 50 ms apart
		// (about five seconds), for a showing InfoFrame.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof InfoFrame && f.isShowing()) {
					frame = (InfoFrame) f;
				}
			}
		}
		assertTrue(frame != null);
		frame.dispose();
	}

	@Test
	public void signatureDialogMainAsksForCertificateAndEndsWhenClosed() throws Exception {
		// The child runs with this JVM's java binary and class path, and its errors are merged
		// into its output; it must end within 60 seconds and exit with 0.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), CloseAfterStart.class.getName())
				.redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String out = new String(process.getInputStream().readAllBytes());
		assertTrue(out, out.contains("certificate needed"));
		assertEquals(out, 0, process.exitValue());
	}

	/** Starts the signing program, checks it asks for a certificate, then closes its dialog. */
	public static class CloseAfterStart {
		public static void main(String[] args) throws Exception {
			SignatureDialog.main(args);
			SignatureDialog dialog = null;
			for (int i = 0; i < 200 && dialog == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (w instanceof SignatureDialog && w.isShowing()) {
						dialog = (SignatureDialog) w;
					}
				}
			}
			// An enabled button drawn in red is taken as the request for a certificate; the marker
			// may print more than once.
			for (JButton button : pl.com.galmelix.digitalsignature.dialogs2.DialogFactoryTest.all(dialog, JButton.class, new java.util.ArrayList<JButton>())) {
				if (Color.RED.equals(button.getForeground()) && button.isEnabled()) {
					System.out.println("certificate needed");
				}
			}
			// A copy is needed because dialog is reassigned above, and the lambda may only capture
			// effectively final variables.
			SignatureDialog shown = dialog;
			java.awt.EventQueue.invokeLater(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		}
	}
}
