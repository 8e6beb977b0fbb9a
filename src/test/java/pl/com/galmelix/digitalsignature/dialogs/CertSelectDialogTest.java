/*
 * Tests CertSelectDialog, which lists a provider's certificates and returns the chosen usable one
 * or a cancel. The provider is loaded, and its file slot unlocked, before the dialog opens, so the
 * dialog sees both keys. The same provider then serves a second dialog, which is cancelled and
 * audited.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.Assert.*;
import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import pl.com.galmelix.crypto.provider.DefaultKeyCertProvider;
import pl.com.galmelix.crypto.provider.KeyFixture;

public class CertSelectDialogTest {

	// exact JButtons in order: confirm, OK, cancel
	static final int OK = 1, CANCEL = 2;

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	static CertSelectDialog open(DefaultKeyCertProvider provider) throws Exception {
		// The dialog is built on the event thread. setVisible is posted so a modal dialog cannot
		// hold the test thread, and the dialog is looked up once it appears.
		CertSelectDialog dialog = edt(() -> new CertSelectDialog(null, true, provider, Logger.getAnonymousLogger()));
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		return await(CertSelectDialog.class);
	}

	@Test
	public void listsProviderCertificatesAndGivesTheUsableOne() throws Exception {
		KeyFixture fx = new KeyFixture();
		// Good is valid now; Old (shift -2) expired a day and a half ago.
		fx.settings("keystore.files=" + fx.p12("a.p12", fx.issued("Good", -1, false, 0), fx.issued("Old", -1, false, -2)).getPath(),
				"trust.anchors=" + new File(fx.dir, "ca.crt").getPath());
		DefaultKeyCertProvider provider = new DefaultKeyCertProvider();
		provider.loadKeys(true);
		// At this point, index 0 is the single locked slot for the file.
		provider.getSigningKeys(true, null)[0].unLock(KeyFixture.PASSWORD);
		List<String> audit = audit();

		CertSelectDialog dialog = open(provider);
		JComboBox combo = find(dialog, JComboBox.class, 0);
		assertEquals(2, combo.getItemCount());
		assertTrue(find(dialog, JButton.class, OK).isEnabled());
		assertNotNull(find(dialog, JLabel.class, 0).getText());
		edt(() -> { combo.setSelectedIndex(1); return null; });
		// Choosing Old turns the second label red and disables OK.
		assertEquals(Color.RED, find(dialog, JLabel.class, 1).getForeground());
		assertFalse(find(dialog, JButton.class, OK).isEnabled());
		edt(() -> { combo.setSelectedIndex(0); return null; });
		click(find(dialog, JButton.class, OK));
		until(() -> !dialog.isShowing());
		assertEquals("Good", dialog.getSelectedCert().getBasicSubject());

		CertSelectDialog other = open(provider);
		click(find(other, JButton.class, CANCEL));
		until(() -> !other.isShowing());
		assertNull(other.getSelectedCert());
		assertTrue(other.isCancelled());
		// Cancelling records CERTIFICATE_SET_CANCEL as the first audit entry.
		assertEquals("CERTIFICATE_SET_CANCEL", audit.get(0));
	}
}
