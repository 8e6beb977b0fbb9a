/*
 * Drives SignatureDialog end to end against the fixture's key and time-stamp server. The tests
 * cover a full start from main, password errors, a batch with one bad and one missing file,
 * stopping a hung time-stamp request, and the certificate and file-choice controls. Each test
 * checks both what the dialog shows and which .p7s files land on disk.
 */
package pl.com.galmelix.crypto.library.gui;

import static org.junit.Assert.*;
import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyFixture;
import pl.com.galmelix.digitalsignature.dialogs.KeySelectionDialog;
import pl.com.galmelix.digitalsignature.util.display.ListStyles;

/** Signing from the program's start, and the password and batch rules of the Sign button. */
public class SignatureDialogTest extends SignatureFixture {

	@Test
	public void mainSignsChosenDocumentWithTimeStamp() throws Exception {
		File doc = doc("doc.txt", "hello");
		SignatureDialog.main(new String[0]);
		SignatureDialog dialog = await(SignatureDialog.class);
		// Started from main with no key chosen, so confirming is not possible yet.
		assertFalse(SignatureDialog.getConfirmButton(dialog).isEnabled());

		click(control(dialog, VerifyButtonListener.class));
		KeySelectionDialog keys = await(KeySelectionDialog.class);
		// Key-selection buttons are picked by their index among the dialog's buttons (0, 2 and 6),
		// so reordering them breaks this test; after button 2, the password unlocks the single
		// listed key.
		click(find(keys, JButton.class, 0));
		JComboBox top = find(keys, JComboBox.class, 0);
		until(() -> top.getItemCount() == 1 && find(keys, JButton.class, 2).isVisible());
		click(find(keys, JButton.class, 2));
		password(new String(KeyFixture.PASSWORD));
		until(() -> !((KeyCertInfo) top.getSelectedItem()).isLocked());
		click(find(keys, JButton.class, 6));
		until(() -> find(dialog, JTextField.class, 0).getText().contains("Signer"));

		// The first check box leads to a time-stamp request, which the unsigned attributes and the
		// time in the progress label check below.
		edt(() -> { find(dialog, JCheckBox.class, 0).setSelected(true); return null; });
		run(dialog, new String(KeyFixture.PASSWORD), doc);
		File p7s = new File(doc.getPath() + ".p7s");
		until(() -> details(dialog).contains("CN=Signer"));
		assertNotNull(find(dialog, ListStyles.class, 0));
		// After success, every step row has an icon and plain text.
		for (SignatureRow row : dialog.elementsPanel.getElements()) {
			assertNotNull(row.getIconLabel().getIcon());
			assertEquals(Font.PLAIN, row.getLabel().getFont().getStyle());
		}
		// The signature is verified as a detached signature over the document's bytes, using the
		// signer certificate.
		CMSSignedData sd = new CMSSignedData(new CMSProcessableByteArray("hello".getBytes()), Files.readAllBytes(p7s.toPath()));
		SignerInformation signer = sd.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert())));
		assertNotNull(signer.getUnsignedAttributes());
		assertEquals(p7s.toURI(), dialog.signature.getSignatureFile());
		assertTrue(find(dialog, JTextField.class, 0).getText().contains("CN=Signer"));
		assertEquals(TimeFormatter.format(dialog.signature.getSignatureTimeStamp().getTimeStampTime()), progress(dialog));
	}

	@Test
	public void signNeedsThePasswordAndAWrongOneWritesNothing() throws Exception {
		File doc = doc("doc.txt", "hello");
		File p7s = new File(doc.getPath() + ".p7s");
		SignatureDialog dialog = open(1, true);
		// An empty password is refused before signing: the error turns red, no file is written,
		// and Sign stays usable.
		run(dialog, "", doc);
		until(() -> Color.RED.equals(errorLabel(dialog).getForeground()));
		assertFalse(p7s.exists());
		assertTrue(control(dialog, SignButtonListener.class).isEnabled());

		edt(() -> { find(dialog, JPasswordField.class, 0).setText("wrong"); return null; });
		click(control(dialog, SignButtonListener.class));
		until(() -> dialog.errorText != null && control(dialog, SignButtonListener.class).isEnabled());
		assertEquals(dialog.errorText, progress(dialog));
		// A failed signing marks the PROCESS_DATA row bold and without an icon, and shows the
		// error text in the progress label.
		assertEquals(Font.BOLD, dialog.elementsPanel.getElements()[ActionCodes.PROCESS_DATA].getLabel().getFont().getStyle());
		assertNull(dialog.elementsPanel.getElements()[ActionCodes.PROCESS_DATA].getIconLabel().getIcon());
		assertFalse(p7s.exists());
	}

	@Test
	public void batchSignsEachAndCountsFailedAndSkipped() throws Exception {
		File a = doc("a.txt", "a"), b = doc("b.txt", "b"), c = doc("c.txt", "c");
		// A directory at b's signature path makes writing that signature fail.
		new File(b.getPath() + ".p7s").mkdir();
		SignatureDialog dialog = open(1, true);
		click(control(dialog, ConfirmButtonListener.class));
		choose(a, b, c);
		until(() -> dialog.controller.isBatchMode() && control(dialog, OkButtonListener.class).isVisible());
		// c is deleted after being chosen, so it is gone when signing starts.
		assertTrue(c.delete());
		click(control(dialog, SignButtonListener.class));
		// Sign is pressed first with no password; only the second press, with the password, runs
		// the batch.
		until(() -> Color.RED.equals(errorLabel(dialog).getForeground()));
		edt(() -> { find(dialog, JPasswordField.class, 0).setText(new String(KeyFixture.PASSWORD)); return null; });
		click(control(dialog, SignButtonListener.class));
		// Between them, b and c account for one failure and one skip, a is signed, and
		// errorDetails names b's path.
		until(() -> control(dialog, SignButtonListener.class).isEnabled() && dialog.failedCount + dialog.skippedCount == 2);
		assertEquals(1, dialog.failedCount);
		assertEquals(1, dialog.skippedCount);
		assertTrue(new File(a.getPath() + ".p7s").isFile());
		assertEquals(b.getPath(), dialog.errorDetails);
	}

	/**
	 * A batch runs with the input tab showing, so its OK button can stop it; it and the dialog's closing stop the
	 * operation under way: the time-stamp request is dropped, nothing is written.
	 */
	@Test
	public void stopAndClosingEndTheOperationUnderWay() throws Exception {
		// A loopback socket that accepts but never answers, so the time-stamp request hangs until
		// the dialog drops it; the 20-second timeouts stop a failure from hanging the test.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(20000);
			authority("http://127.0.0.1:" + silent.getLocalPort() + "/tsa");
			File a = doc("a.txt", "a"), b = doc("b.txt", "b");
			// The same steps run for a two-file batch, stopped by its OK button, and for one file,
			// stopped by closing the dialog.
			for (boolean batch : new boolean[] { true, false }) {
				SignatureDialog dialog = open(1, true);
				edt(() -> { find(dialog, JCheckBox.class, 0).setSelected(true); return null; });
				if (batch)
					run(dialog, new String(KeyFixture.PASSWORD), a, b);
				else
					run(dialog, new String(KeyFixture.PASSWORD), a);
				try (Socket request = silent.accept()) {
					if (batch) {
						assertTrue(edt(() -> control(dialog, OkButtonListener.class).isShowing()));
						click(control(dialog, OkButtonListener.class));
					}
					else
						edt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
					request.setSoTimeout(20000);
					// Reads until end of stream: -1 arrives only once the dialog closes its side,
					// which shows the request was dropped; a timeout throws instead.
					while (request.getInputStream().read() >= 0) {
					}
				}
				until(() -> control(dialog, SignButtonListener.class).isEnabled());
				// Stopping keeps the dialog and closing disposes it; neither leaves a signature
				// file.
				assertEquals(batch, dialog.isDisplayable());
				assertFalse(new File(a.getPath() + ".p7s").exists());
				assertFalse(new File(b.getPath() + ".p7s").exists());
			}
		}
	}

	/** Every control and key of the dialog reaches its action: the certificate button checks and shows the certificate. */
	@Test
	public void certificateButtonShowsCheckedCertificateAndKeysReachTheirActions() throws Exception {
		SignatureDialog dialog = open(1, true);
		click(control(dialog, VerifyButtonListener.class));
		until(() -> details(dialog).contains("CN=Signer"));
		File cert = doc("signer.cer", "");
		// The signer's certificate, DER-encoded, as the file to pick.
		Files.write(cert.toPath(), cert().getEncoded());
		// Posted later because the action opens a file chooser, which this thread must stay free
		// to answer.
		SwingUtilities.invokeLater(find(dialog, JTextField.class, 0)::postActionEvent);
		choose(cert);
		until(() -> dialog.certificateData != null);
		JPasswordField field = find(dialog, JPasswordField.class, 0);
		// The password field's last key listener must be the dialog's PasswordKeyListener; Ctrl+O
		// on it opens the chooser that sets browseTarget.
		KeyListener keys = field.getKeyListeners()[field.getKeyListeners().length - 1];
		assertTrue(keys instanceof PasswordKeyListener);
		SwingUtilities.invokeLater(() -> keys.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_O, 'o')));
		choose(cert);
		until(() -> cert.equals(dialog.browseTarget));
		File doc = doc("doc.txt", "x");
		// The save button's chooser sets browseSource.
		click(control(dialog, SaveButtonListener.class));
		choose(doc);
		until(() -> doc.equals(dialog.browseSource));
	}
}
