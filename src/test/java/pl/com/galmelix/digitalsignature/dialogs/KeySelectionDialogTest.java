/*
 * Tests KeySelectionDialog, which loads keys from a provider on request and returns a signing key
 * and an encryption key, or a cancel. The static helpers open the dialog without blocking the test
 * thread, find buttons by the order given below, and unlock the single loaded slot by answering
 * password prompts; AddProviderDialogTest imports these helpers too. The tests cover unlocking,
 * red marking of expired and untrusted keys, one key for both roles, a missing or unreadable key
 * source, and cancelling.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.Assert.*;
import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.com.galmelix.crypto.provider.DefaultKeyCertProvider;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyFixture;
import pl.com.galmelix.digitalsignature.dialogs2.InfoDialog;

public class KeySelectionDialogTest {

	// exact JButtons in order: sign, providers, top unlock, top details, bottom unlock, bottom details, OK, cancel
	static final int SIGN = 0, PROVIDERS = 1, TOP_UNLOCK = 2, TOP_DETAILS = 3, OK = 6, CANCEL = 7;

	private KeyFixture fx;

	@Before
	public void setUp() throws Exception {
		fx = new KeyFixture();
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	static KeySelectionDialog open(int mode) throws Exception {
		// setVisible is posted so a modal dialog cannot hold the test thread; the test then waits
		// for the dialog to appear.
		KeySelectionDialog dialog = edt(() -> new KeySelectionDialog(null, true, mode, new DefaultKeyCertProvider(), Logger.getAnonymousLogger()));
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		return await(KeySelectionDialog.class);
	}

	static JButton button(KeySelectionDialog dialog, int index) {
		return find(dialog, JButton.class, index);
	}

	static KeyCertInfo selected(JComboBox combo) {
		return (KeyCertInfo) combo.getSelectedItem();
	}

	/** Waits for the loaded keys and unlocks the one slot listed in the top combo, giving the passwords in turn. */
	static JComboBox unlock(KeySelectionDialog dialog, String... passwords) throws Exception {
		JComboBox top = find(dialog, JComboBox.class, 0);
		// Keys load in the background, so the helper waits for exactly one locked entry with its
		// unlock button shown before clicking.
		until(() -> top.getItemCount() == 1 && selected(top).isLocked() && button(dialog, TOP_UNLOCK).isVisible());
		// OK stays disabled while only a locked slot is offered.
		assertFalse(button(dialog, OK).isEnabled());
		click(button(dialog, TOP_UNLOCK));
		for (String password : passwords) {
			// Each password answers one prompt in turn, for example "wrong" and then the store
			// password once the first is refused.
			password(password);
		}
		until(() -> !selected(top).isLocked());
		return top;
	}

	private String anchors() {
		return "trust.anchors=" + new File(fx.dir, "ca.crt").getPath();
	}

	@Test
	public void signingKeyFromUnlockedFile() throws Exception {
		fx.settings("keystore.files=" + fx.p12("a.p12", fx.issued("Signer", KeyUsage.digitalSignature, true, 0)).getPath(), anchors());
		KeySelectionDialog dialog = open(1);
		click(button(dialog, SIGN));
		// The wrong password is refused first, and the second prompt gets the right one.
		JComboBox top = unlock(dialog, "wrong", new String(KeyFixture.PASSWORD));
		// The renderer is asked on the event thread for the selected item's cell, to check that
		// the cell carries an icon.
		JLabel cell = edt(() -> (JLabel) top.getRenderer().getListCellRendererComponent(new JList(), selected(top), 0, false, false));
		assertNotNull(cell.getIcon());
		assertTrue(button(dialog, OK).isEnabled());
		click(button(dialog, TOP_DETAILS));
		close(await(InfoDialog.class));
		click(button(dialog, OK));
		until(() -> !dialog.isShowing());
		assertEquals("Signer", dialog.getSigningKey().getBasicSubject());
		assertFalse(dialog.isCancelled());
	}

	@Test
	public void expiredAndUntrustedKeysMarkedAndSingleKeyModeGivesOneKey() throws Exception {
		KeyPair self = KeyFixture.keys();
		File file = fx.p12("a.p12", fx.issued("Good", -1, false, 0), fx.issued("Old", -1, false, -2),
				new Object[] { self.getPrivate(), new Certificate[] { fx.cert("Self", self, null, null, -1, false, 0) } });
		// With trust.check and single.key set, the dialog below marks the untrusted key and
		// returns one key for both roles.
		fx.settings("keystore.files=" + file.getPath(), anchors(), "trust.check=true", "single.key=true");
		KeySelectionDialog dialog = open(0);
		click(button(dialog, SIGN));
		JComboBox top = unlock(dialog, new String(KeyFixture.PASSWORD));
		JComboBox bottom = find(dialog, JComboBox.class, 1);
		// After unlocking, both combos list the three keys in file order: Good, Old, Self.
		until(() -> top.getItemCount() == 3 && bottom.getItemCount() == 3);
		assertTrue(button(dialog, OK).isEnabled());
		// The untrusted self-signed key on top and the expired key below are both marked red, and
		// OK is disabled.
		edt(() -> { top.setSelectedIndex(2); bottom.setSelectedIndex(1); return null; });
		assertEquals(Color.RED, find(dialog, JLabel.class, 1).getForeground());
		assertEquals(Color.RED, find(dialog, JLabel.class, 3).getForeground());
		assertFalse(button(dialog, OK).isEnabled());
		edt(() -> { top.setSelectedIndex(0); bottom.setSelectedIndex(0); return null; });
		assertTrue(button(dialog, OK).isEnabled());
		click(button(dialog, OK));
		until(() -> !dialog.isShowing());
		assertEquals("Good", dialog.getSigningKey().getBasicSubject());
		// The encryption key is the very same object as the signing key.
		assertSame(dialog.getSigningKey(), dialog.getEncryptionKey());
	}

	@Test
	public void noKeySourceAsksToRetryAndCancelOrClosingGivesNoKey() throws Exception {
		// Empty settings leave no key source at all.
		fx.settings();
		List<String> audit = audit();
		KeySelectionDialog dialog = open(2);
		click(button(dialog, SIGN));
		// The no-key question is answered yes once, which tries again, and then no, which stops.
		answer(JOptionPane.YES_OPTION);
		answer(JOptionPane.NO_OPTION);
		until(() -> button(dialog, SIGN).isEnabled());
		// No key was found, so the bottom list stays empty.
		assertEquals(0, find(dialog, JComboBox.class, 1).getItemCount());
		click(button(dialog, CANCEL));
		until(() -> !dialog.isShowing());
		assertTrue(dialog.isCancelled());
		assertNull(dialog.getEncryptionKey());
		assertEquals("CERTIFICATE_SET_CANCEL", audit.get(0));

		KeySelectionDialog closed = open(1);
		// Closing the window counts as a cancel and is audited like the cancel button.
		edt(() -> { closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)); return null; });
		until(() -> !closed.isShowing());
		assertTrue(closed.isCancelled());
		assertEquals("CERTIFICATE_SET_CANCEL", audit.get(1));
	}

	@Test
	public void unreadableKeySourceShowsItsError() throws Exception {
		// The named file does not exist, so loading fails with a MessageDialog2; the sign button
		// is usable again once that dialog is closed.
		fx.settings("keystore.files=" + new File(fx.dir, "missing.p12").getPath());
		KeySelectionDialog dialog = open(1);
		click(button(dialog, SIGN));
		close(await(MessageDialog2.class));
		until(() -> button(dialog, SIGN).isEnabled());
	}
}
