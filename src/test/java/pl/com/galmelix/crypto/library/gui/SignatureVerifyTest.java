package pl.com.galmelix.crypto.library.gui;

import static org.junit.Assert.*;
import static pl.com.galmelix.crypto.library.gui.SignatureFixture.*;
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
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import tsa.TimeStampServer;

/** Verifying and time-stamping signatures in the dialog opened by a caller in mode 0 or 2. */
public class SignatureVerifyTest {

	static TimeStampServer tsa;

	@BeforeClass
	public static void startAuthority() throws Exception {
		tsa = TimeStampServer.start(0);
	}

	@AfterClass
	public static void stopAuthority() {
		tsa.stop();
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	/** Chooses the files (a signature, then the data of a detached one), runs it and waits for the end. */
	static SignatureDialog operate(SignatureDialog dialog, File... files) throws Exception {
		click(SignatureDialog.getConfirmButton(dialog));
		for (File file : files)
			choose(file);
		until(() -> control(dialog, SignButtonListener.class).isEnabled());
		click(control(dialog, SignButtonListener.class));
		until(() -> control(dialog, SignButtonListener.class).isEnabled());
		return dialog;
	}

	static File write(File file, CMSSignedData sd) throws Exception {
		Files.write(file.toPath(), sd.getEncoded());
		return file;
	}

	static SignerInformation signer(File file) throws Exception {
		return new CMSSignedData(Files.readAllBytes(file.toPath())).getSignerInfos().getSigners().iterator().next();
	}

	@Test
	public void timeStampedSignatureVerifiesWithSignerAndTime() throws Exception {
		SignatureFixture f = new SignatureFixture(tsa.getUrl());
		File doc = f.doc("doc.txt", "hello");
		File p7s = write(new File(doc.getPath() + ".p7s"), f.cms("hello".getBytes(), false));
		SignatureDialog stamped = operate(f.open(2, false), p7s);
		assertNotNull(stamped.signature.getSignatureTimeStamp());
		assertNotNull(signer(p7s).getUnsignedAttributes());

		SignatureDialog dialog = operate(f.open(0, false), p7s, doc);
		assertTrue(dialog.actionCodes.isOk());
		assertEquals(SignatureWrapper.DETACHED, dialog.signature.getSignatureType());
		assertTrue(find(dialog, JTextField.class, 0).getText().contains("CN=Signer"));
		assertEquals(TimeFormatter.format(dialog.signature.getSignatureTimeStamp().getTimeStampTime()), progress(dialog));
	}

	@Test
	public void authorityDownShowsErrorAndLeavesSignature() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SignatureFixture f = new SignatureFixture("http://127.0.0.1:" + port + "/tsa");
		byte[] before = f.cms("hello".getBytes(), true).getEncoded();
		File p7s = f.doc("doc.p7s", "");
		Files.write(p7s.toPath(), before);
		SignatureDialog dialog = operate(f.open(2, false), p7s);
		assertNotNull(dialog.errorText);
		assertEquals(dialog.errorText, progress(dialog));
		assertArrayEquals(before, Files.readAllBytes(p7s.toPath()));
	}

	@Test
	public void envelopedSignatureListsCounterSignatureUnderItsParent() throws Exception {
		SignatureFixture f = new SignatureFixture(tsa.getUrl());
		CMSSignedData sd = f.cms("hello".getBytes(), true);
		Object[] other = f.fx.issued("Counter", KeyUsage.digitalSignature, false, 0);
		X509Certificate counterCert = (X509Certificate) ((Certificate[]) other[1])[0];
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) other[0], counterCert));
		SignerInformation parent = sd.getSignerInfos().getSigners().iterator().next();
		parent = SignerInformation.addCounterSigners(parent, generator.generateCounterSigners(parent));
		sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(parent));
		sd = CMSSignedData.replaceCertificatesAndCRLs(sd, new JcaCertStore(Arrays.asList(f.cert(), counterCert)), null, null);

		SignatureDialog dialog = operate(f.open(0, false), write(f.doc("doc.p7s", ""), sd));
		assertTrue(dialog.actionCodes.isOk());
		assertEquals(SignatureWrapper.ENVELOPED, dialog.signature.getSignatureType());
		String list = details(dialog);
		int signer = list.indexOf("CN=Signer"), counter = list.indexOf("CN=Counter");
		assertTrue(list, signer >= 0 && counter > signer && list.substring(signer, counter).contains("<br>&nbsp;&nbsp;&nbsp;&nbsp;"));
	}

	@Test
	public void changedDataOrForeignTimeStampIsNotValidWithTheReason() throws Exception {
		SignatureFixture f = new SignatureFixture(tsa.getUrl());
		File changed = f.doc("doc.txt", "hellO");
		File detached = write(new File(changed.getPath() + ".p7s"), f.cms("hello".getBytes(), false));
		File stamped = write(f.doc("other.p7s", ""), f.cms("other".getBytes(), true));
		operate(f.open(2, false), stamped);
		CMSSignedData sd = f.cms("hello".getBytes(), true);
		SignerInformation foreign = SignerInformation.replaceUnsignedAttributes(sd.getSignerInfos().getSigners().iterator().next(),
				signer(stamped).getUnsignedAttributes());
		File imprint = write(f.doc("imprint.p7s", ""), CMSSignedData.replaceSigners(sd, new SignerInformationStore(foreign)));

		for (File[] files : new File[][] { { detached, changed }, { imprint } }) {
			List<String> errors = new ArrayList<String>();
			SignatureDialog dialog = f.open(0, false);
			dialog.listener = new StatusListener() {
				public void onError(String message) {}
				public void onComplete() {}
				public void onError() { errors.add("error"); }
			};
			operate(dialog, files);
			assertEquals(1, errors.size());
			assertFalse(dialog.actionCodes.isOk());
			assertNull(dialog.signature);
			assertNotNull(dialog.errorText);
			assertEquals(dialog.errorText, progress(dialog));
			assertNull(dialog.elementsPanel.getElements()[ActionCodes.VERIFY].getIconLabel().getIcon());
		}
	}
}
