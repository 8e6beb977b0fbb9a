/*
 * Drives the dialogs that add a PKCS#11 library to the stored provider list, then unlock a key on
 * a SoftHSM token through that library. Class setup writes the token configuration, creates a
 * token, stores one CA-issued key on it and logs out, so every test finds the token locked. Tests
 * reach AddProviderDialog from KeySelectionDialog or from the provider list. They check which
 * paths and names get stored and that the PIN is checked on every use.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.Assert.*;
import static pl.com.galmelix.digitalsignature.dialogs.KeySelectionDialogTest.*;
import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyFixture;
import pl.com.galmelix.crypto.provider.ProviderLibrary;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderConfigStore;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.digitalsignature.dialogs2.InfoDialog;

/** Needs softhsm2 and SOFTHSM2_CONF naming a file this test writes (its own token folder). */
public class AddProviderDialogTest {

	static final File LIBRARY = new File("/usr/lib/softhsm/libsofthsm2.so");
	static final String PIN = "1234";
	// AddProviderDialog: exact JButtons OK, cancel, check; exact JTextFields path, name; exact JLabel 1 is the link
	static final int ADD_OK = 0, CHECK = 2, PATH = 0, NAME = 1;

	/** the key on the token was issued by its CA */
	private static KeyFixture issuer;
	private KeyFixture fx;

	@BeforeClass
	public static void token() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		// The variable must name a path. The file there is overwritten to point at a new temporary
		// token folder using the file store.
		assertNotNull("SOFTHSM2_CONF", conf);
		File tokens = Files.createTempDirectory("tokens").toFile();
		Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
		// --free takes the first free slot. The command must exit with 0, or the class setup
		// fails.
		assertEquals(0, new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", "5678")
				.inheritIO().start().waitFor());
		AuthProvider provider = (AuthProvider) ProviderManager.getProvider(LIBRARY.toURI()).getProvider();
		KeyStore token = KeyStore.getInstance("PKCS11", provider);
		// Loading the store with the PIN logs in, so the key can be written to the token.
		token.load(null, PIN.toCharArray());
		// This fixture's CA issues the token's key. Each test's own fixture later moves the
		// settings property elsewhere, which is why tests name issuer.dir for the trust anchors.
		issuer = new KeyFixture();
		Object[] key = issuer.issued("Token", -1, false, 0);
		token.setKeyEntry("token", (PrivateKey) key[0], null, (Certificate[]) key[1]);
		// Logging out leaves the token locked, so the dialogs must ask for the PIN.
		provider.logout();
	}

	@Before
	public void setUp() throws Exception {
		fx = new KeyFixture();
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	/** Fills the dialog's path and name (null: leave it), presses OK and waits until it closes. */
	static void add(AddProviderDialog add, String path, String name) throws Exception {
		// The text is set on the event thread; a null name leaves the name field untouched.
		edt(() -> {
			find(add, JTextField.class, PATH).setText(path);
			if (name != null) find(add, JTextField.class, NAME).setText(name);
			return null;
		});
		click(find(add, JButton.class, ADD_OK));
		// The dialog closes on OK even when nothing gets stored, as the empty-path case below
		// shows.
		until(() -> !add.isShowing());
	}

	@Test
	public void libraryAddedThroughTheDialogsGivesTheTokenKeys() throws Exception {
		// A file that exists but is not a library, used for the failing check and for the bad
		// entry.
		File text = new File(fx.dir, "text.so");
		Files.write(text.toPath(), "not a library".getBytes());
		fx.settings("trust.anchors=" + new File(issuer.dir, "ca.crt").getPath());
		KeySelectionDialog dialog = open(1);
		click(button(dialog, PROVIDERS));
		AddProviderDialog add = await(AddProviderDialog.class);
		JLabel link = find(add, JLabel.class, 1);
		// The click is posted rather than run through edt, so the test thread stays free to wait
		// for the chooser it opens.
		SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		JFileChooser chooser = await(JFileChooser.class);
		edt(() -> { chooser.setSelectedFile(text); chooser.approveSelection(); return null; });
		JTextField path = find(add, JTextField.class, PATH);
		until(() -> path.getText().equals(text.getPath()));
		// CHECK on the non-library answers with a MessageDialog2; on the real library it answers
		// with an InfoDialog.
		click(find(add, JButton.class, CHECK));
		close(await(MessageDialog2.class));
		edt(() -> { path.setText(LIBRARY.getPath()); return null; });
		click(find(add, JButton.class, CHECK));
		close(await(InfoDialog.class));
		add(add, LIBRARY.getPath(), "hsm");
		assertEquals(1, ProviderSettings.loadProviders().size());

		// The newly stored provider offers the token's key, which stays locked until the PIN is
		// entered.
		JComboBox top = unlock(dialog, PIN);
		assertEquals("Token", selected(top).getBasicSubject());
		assertTrue(button(dialog, OK).isEnabled());

		click(button(dialog, PROVIDERS));
		CertificateListDialog list = await(CertificateListDialog.class);
		JList providers = find(list, JList.class, 0);
		assertEquals(1, providers.getModel().getSize());
		click(find(list, JButton.class, 0));
		// The same library under another name, and an empty path, both add nothing, so one
		// provider remains.
		add(await(AddProviderDialog.class), LIBRARY.getPath(), "again");
		click(find(list, JButton.class, 0));
		add(await(AddProviderDialog.class), "", "empty");
		assertEquals(1, ProviderSettings.loadProviders().size());
		click(find(list, JButton.class, 0));
		// A path to an existing file that is not a library is still stored, giving two list
		// entries.
		add(await(AddProviderDialog.class), text.getPath(), "bad");
		until(() -> providers.getModel().getSize() == 2);
		// With the bad entry present, button 1 on the list shows a MessageDialog2. Once it is
		// closed, the sign button is usable again.
		click(find(list, JButton.class, 1));
		close(await(MessageDialog2.class));
		until(() -> button(dialog, SIGN).isEnabled());
	}

	/** A token unlocked once still refuses a wrong PIN, at the next unlock and at signing. */
	@Test
	public void tokenChecksThePinEachTime() throws Exception {
		// Empty settings, so the only key source is the token library added next.
		fx.settings();
		ProviderConfigStore.addLibrary(new ProviderLibrary("hsm", LIBRARY.toURI().toURL()));
		KeyCertInfo key = null;
		// The first round unlocks with the right PIN. The second gives 0000 first, which must be
		// refused before the right PIN works.
		for (String[] pins : new String[][] { { PIN }, { "0000", PIN } }) {
			KeySelectionDialog dialog = open(1);
			click(button(dialog, SIGN));
			key = selected(unlock(dialog, pins));
			close(dialog);
		}
		try {
			// The key kept from the last round still checks the PIN: a wrong one throws
			// IOException, and the right one gives the key.
			key.getPrivateKey("0000".toCharArray());
			fail("wrong PIN");
		} catch (IOException e) {
		}
		assertNotNull(key.getPrivateKey(PIN.toCharArray()));
	}
}
