/*
 * The time-stamp server starts once per test class. setUp builds a new KeyFixture, a key issued to
 * Signer, its PKCS#12 file and settings naming them; after each test every window is disposed. The
 * helpers below create documents and CMS signatures, open the dialog, answer file choosers, find
 * controls by listener class, and read the progress, details and error texts.
 */
package pl.com.galmelix.crypto.library.gui;

import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyFixture;
import tsa.TimeStampServer;

/**
 * The base of the signing program's tests: a time-stamp authority for the test class, for each test a signing key in a
 * PKCS#12 file named by a fresh settings folder; documents, and ways to drive SignatureDialog.
 */
public class SignatureFixture {

	static TimeStampServer tsa;

	KeyFixture fx;
	/**
	 * From fx.issued: element 0 is the private key and element 1 the certificate chain, with the
	 * signer first.
	 */
	Object[] entry;
	File p12;

	@BeforeClass
	public static void startAuthority() throws Exception {
		tsa = TimeStampServer.start(0);
	}

	@AfterClass
	public static void stopAuthority() {
		tsa.stop();
	}

	@Before
	public void setUp() throws Exception {
		fx = new KeyFixture();
		entry = fx.issued("Signer", KeyUsage.digitalSignature, false, 0);
		p12 = fx.p12("a.p12", entry);
		// Settings must name the key file before any dialog opens; tests call authority again to
		// point time stamps at another server.
		authority(tsa.getUrl());
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	/** Settings naming the key file, the trust anchor and this time-stamp authority. */
	void authority(String tsaUrl) throws Exception {
		// Passes all three entries on every call, so a new server address is never given without
		// the key file and trust anchor.
		fx.settings("keystore.files=" + p12.getPath(), "trust.anchors=" + new File(fx.dir, "ca.crt").getPath(), "tsa.url=" + tsaUrl);
	}

	X509Certificate cert() {
		return (X509Certificate) ((Certificate[]) entry[1])[0];
	}

	KeyCertInfo key() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			store.load(in, KeyFixture.PASSWORD);
		}
		// Loads the PKCS#12 file with the fixture password and expects the key under alias k0.
		return new KeyCertInfo(cert(), store, "k0", "PKCS12");
	}

	File doc(String name, String text) throws Exception {
		File file = new File(fx.dir, name);
		// Written in the platform charset into the fixture folder, replacing any file of that
		// name.
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	/** A CMS signature of the data by the fixture's key, with or without the data in it. */
	CMSSignedData cms(byte[] data, boolean enveloped) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// Signs with SHA256withRSA using the fixture key; enveloped set to true puts the data
		// inside the signature, and false leaves it out.
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) entry[0], cert()));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(cert())));
		return generator.generate(new CMSProcessableByteArray(data), enveloped);
	}

	/** Opens the dialog as a caller does: the mode (1 signs), the key already chosen when key is set. */
	SignatureDialog open(int mode, boolean key) throws Exception {
		KeyCertInfo chosen = key ? key() : null;
		// Built and set up on the event thread; the key is assigned directly, and updateButtons
		// makes the buttons reflect it and the mode.
		SignatureDialog dialog = edt(() -> {
			SignatureDialog d = new SignatureDialog();
			d.certificate = chosen;
			d.setSelectedMode(mode);
			d.updateButtons();
			return d;
		});
		// Shown with invokeLater so this thread does not wait inside setVisible, and then held
		// until the dialog is showing.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		until(dialog::isShowing);
		return dialog;
	}

	/** Answers the file chooser now showing with these files. */
	static void choose(File... files) throws Exception {
		JFileChooser chooser = await(JFileChooser.class);
		edt(() -> {
			// A single-selection chooser takes only the first file; approveSelection accepts the
			// choice and closes the chooser.
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
			return null;
		});
	}

	/** The control whose listener is of this class. */
	static AbstractButton control(Container root, Class<? extends ActionListener> type) {
		for (Component c : root.getComponents()) {
			// Depth-first: the first button whose first action listener is of the class wins,
			// later listeners are not checked, and no match gives null.
			if (c instanceof AbstractButton && ((AbstractButton) c).getActionListeners().length > 0
					&& type.isInstance(((AbstractButton) c).getActionListeners()[0]))
				return (AbstractButton) c;
			AbstractButton found = c instanceof Container ? control((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Confirm, choose the files, type the password and press Sign. */
	static void run(SignatureDialog dialog, String password, File... files) throws Exception {
		// Order matters: Sign is clicked only after it is enabled and the password has been typed.
		click(control(dialog, ConfirmButtonListener.class));
		choose(files);
		until(() -> control(dialog, SignButtonListener.class).isEnabled());
		edt(() -> { find(dialog, JPasswordField.class, 0).setText(password); return null; });
		click(control(dialog, SignButtonListener.class));
	}

	static String progress(SignatureDialog dialog) {
		// The status text is the first label in the container that holds the progress bar.
		return find(find(dialog, JProgressBar.class, 0).getParent(), JLabel.class, 0).getText();
	}

	/** The text of the details tab: the label a scroll pane shows. */
	static String details(Container root) {
		for (Component c : root.getComponents()) {
			// The first scroll pane, searched depth-first, whose view is a label.
			if (c instanceof JScrollPane && ((JScrollPane) c).getViewport().getView() instanceof JLabel)
				return ((JLabel) ((JScrollPane) c).getViewport().getView()).getText();
			String found = c instanceof Container ? details((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static JLabel errorLabel(SignatureDialog dialog) {
		// The first label in the password field's container; its colour shows whether an error is
		// displayed.
		return find(find(dialog, JPasswordField.class, 0).getParent(), JLabel.class, 0);
	}
}
