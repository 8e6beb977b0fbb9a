/*
 * Checks that the signature dialog can add a time-stamp to a signature file, then verify it, with
 * the result shown in the dialog's fields, progress text and listener calls. In these tests the
 * dialog opened with 2 stamps a file in place and the one opened with 0 verifies it. operate()
 * drives every run: it confirms the dialog, chooses the files, starts the run and waits for it to
 * finish. write() and signer() move CMS structures to and from disk, so the tests can build odd
 * signatures and read back what the dialog wrote.
 */
package pl.com.galmelix.crypto.library.gui;

import static org.junit.Assert.*;
import static pl.com.galmelix.digitalsignature.dialogs.SwingDriver.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.Test;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/** Verifying and time-stamping signatures in the dialog opened by a caller in mode 0 or 2. */
public class SignatureVerifyTest extends SignatureFixture {

	/** Chooses the files (a signature, then the data of a detached one), runs it and waits for the end. */
	static SignatureDialog operate(SignatureDialog dialog, File... files) throws Exception {
		// Files are chosen in the order given, so a detached signature's data file must follow its
		// signature file. The first wait lets the dialog take the choices before the run starts.
		// The second returns once the button is usable again after the run.
		click(SignatureDialog.getConfirmButton(dialog));
		for (File file : files)
			choose(file);
		until(() -> control(dialog, SignButtonListener.class).isEnabled());
		click(control(dialog, SignButtonListener.class));
		until(() -> control(dialog, SignButtonListener.class).isEnabled());
		return dialog;
	}

	static File write(File file, CMSSignedData sd) throws Exception {
		// Overwrites the file with the encoded CMS structure and returns the file, so the call can
		// be nested inside a file argument.
		Files.write(file.toPath(), sd.getEncoded());
		return file;
	}

	static SignerInformation signer(File file) throws Exception {
		// Reads what is on disk now, so after a time-stamping run it shows what the dialog wrote.
		// Only the first signer is taken.
		return new CMSSignedData(Files.readAllBytes(file.toPath())).getSignerInfos().getSigners().iterator().next();
	}

	@Test
	public void timeStampedSignatureVerifiesWithSignerAndTime() throws Exception {
		File doc = doc("doc.txt", "hello");
		// cms(..., false) gives the detached form, as the DETACHED check below confirms; the
		// signature lies next to the document as doc.txt.p7s.
		File p7s = write(new File(doc.getPath() + ".p7s"), cms("hello".getBytes(), false));
		SignatureDialog stamped = operate(open(2, false), p7s);
		assertNotNull(stamped.signature.getSignatureTimeStamp());
		// The stamp is written into the file itself: the signer read back from disk now carries
		// unsigned attributes.
		assertNotNull(signer(p7s).getUnsignedAttributes());

		SignatureDialog dialog = operate(open(0, false), p7s, doc);
		assertNull(dialog.errorText);
		assertEquals(SignatureWrapper.DETACHED, dialog.signature.getSignatureType());
		assertTrue(find(dialog, JTextField.class, 0).getText().contains("CN=Signer"));
		// After verification, the progress text is the stamp's time in the format TimeFormatter
		// gives.
		assertEquals(TimeFormatter.format(dialog.signature.getSignatureTimeStamp().getTimeStampTime()), progress(dialog));
	}

	@Test
	public void authorityDownShowsErrorAndLeavesSignature() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
		// so the authority URL below cannot be reached.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		authority("http://127.0.0.1:" + port + "/tsa");
		byte[] before = cms("hello".getBytes(), true).getEncoded();
		File p7s = doc("doc.p7s", "");
		Files.write(p7s.toPath(), before);
		SignatureDialog dialog = operate(open(2, false), p7s);
		assertNotNull(dialog.errorText);
		assertEquals(dialog.errorText, progress(dialog));
		// A failed stamp leaves the file byte for byte as it was.
		assertArrayEquals(before, Files.readAllBytes(p7s.toPath()));
	}

	@Test
	public void envelopedSignatureListsCounterSignatureUnderItsParent() throws Exception {
		CMSSignedData sd = cms("hello".getBytes(), true);
		Object[] other = fx.issued("Counter", KeyUsage.digitalSignature, false, 0);
		X509Certificate counterCert = (X509Certificate) ((Certificate[]) other[1])[0];
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) other[0], counterCert));
		SignerInformation parent = sd.getSignerInfos().getSigners().iterator().next();
		// The counter-signature signs the parent's signature value and is attached to the parent
		// as an unsigned attribute. Replacing the signer store then puts the new parent into the
		// data.
		parent = SignerInformation.addCounterSigners(parent, generator.generateCounterSigners(parent));
		sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(parent));
		// Both certificates go into the store, because the list checked below must show the
		// counter-signer's name.
		sd = CMSSignedData.replaceCertificatesAndCRLs(sd, new JcaCertStore(Arrays.asList(cert(), counterCert)), null, null);

		SignatureDialog dialog = operate(open(0, false), write(doc("doc.p7s", ""), sd));
		assertNull(dialog.errorText);
		assertEquals(SignatureWrapper.ENVELOPED, dialog.signature.getSignatureType());
		String list = details(dialog);
		int signer = list.indexOf("CN=Signer"), counter = list.indexOf("CN=Counter");
		// Counter must come after Signer with the four-space indent between them, which is how the
		// list shows it nested under its parent.
		assertTrue(list, signer >= 0 && counter > signer && list.substring(signer, counter).contains("<br>&nbsp;&nbsp;&nbsp;&nbsp;"));
	}

	/** After a good signature, a changed document or a foreign time-stamp is not valid, with the reason and no signer shown. */
	@Test
	public void changedDataOrForeignTimeStampIsNotValidWithTheReason() throws Exception {
		File changed = doc("doc.txt", "hellO");
		File detached = write(new File(changed.getPath() + ".p7s"), cms("hello".getBytes(), false));
		// Once stamped below, this signature over other data yields a time-stamp whose imprint
		// does not match the good signature.
		File stamped = write(doc("other.p7s", ""), cms("other".getBytes(), true));
		operate(open(2, false), stamped);
		CMSSignedData sd = cms("hello".getBytes(), true);
		// Copies the unsigned attributes, stamp included, onto the good signer, so the signature
		// itself stays intact but its time-stamp belongs to another signature.
		SignerInformation foreign = SignerInformation.replaceUnsignedAttributes(sd.getSignerInfos().getSigners().iterator().next(),
				signer(stamped).getUnsignedAttributes());
		File imprint = write(doc("imprint.p7s", ""), CMSSignedData.replaceSigners(sd, new SignerInformationStore(foreign)));

		List<String> errors = new ArrayList<String>();
		SignatureDialog dialog = open(0, false);
		// Only the no-argument onError is counted, so each bad case must call it exactly once.
		dialog.listener = new StatusListener() {
			public void onError(String message) {}
			public void onComplete() {}
			public void onError() { errors.add("error"); }
		};
		operate(dialog, write(doc("good.p7s", ""), sd));
		assertTrue(find(dialog, JTextField.class, 0).getText().contains("CN=Signer"));
		// Each case reuses the dialog that last showed a good signature, so every earlier result
		// must be cleared. The first case holds a signature over "hello" against data reading
		// "hellO"; the second holds the foreign stamp.
		for (File[] files : new File[][] { { detached, changed }, { imprint } }) {
			errors.clear();
			operate(dialog, files);
			assertEquals(1, errors.size());
			assertFalse(find(dialog, JTextField.class, 0).getText().contains("CN=Signer"));
			assertNull(dialog.signature);
			assertNotNull(dialog.errorText);
			assertEquals(dialog.errorText, progress(dialog));
			assertNull(dialog.elementsPanel.getElements()[ActionCodes.VERIFY].getIconLabel().getIcon());
		}
	}
}
