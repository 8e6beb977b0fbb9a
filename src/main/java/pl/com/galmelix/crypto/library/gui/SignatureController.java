/*
 * Drives the signature dialog's operations. start or browse let the user choose files, and select
 * records them in the dialog and builds the content pane. execute or executeBatch capture the
 * inputs on the event thread, then run runSingle or runBatch on a daemon worker. The worker
 * advances the step rows through step and done and writes results into shared dialog fields. It
 * hands every UI update to the event thread through invokeAndWait and waits for each one. stop
 * sets a volatile flag that is checked before each step, and closes any open time-stamp
 * connection. The outcome reaches the dialog through complete or the batch summary.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.provider.DefaultKeyCertProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.KeySelectionDialog;
import pl.com.galmelix.digitalsignature.util.display.ListStyles;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Kontroler okna podpisu: wybór dokumentu albo podpisu, podpis CMS (obok dokumentu, w pliku .p7s, bez danych),
 * weryfikacja podpisów i kontrasygnat, znacznik czasu RFC 3161 z serwera z ustawień jako atrybut
 * niepodpisany id-aa-signatureTimeStampToken. Operacja biegnie w tle; każdy krok pogrubia swój wiersz
 * (SignatureStatusTask), a po nim dostaje ikonę wyniku (ResultIconTask).
 */
public class SignatureController
{
	/**
	 * Passed to KeySelectionDialog; the controller itself writes nothing to it.
	 */
	private static final Logger logger = Logger.getLogger(SignatureController.class.getName());

	/** Rozszerzenie pliku podpisu */
	private static final String SIGNATURE_EXTENSION = ".p7s";

	private final SignatureDialog dialog;
	/**
	 * One chooser serves every choice, so each dialog opens in the directory last used;
	 * multi-selection is set before each use.
	 */
	private final JFileChooser chooser = new JFileChooser();
	/**
	 * True only when more than one document is chosen for signing; begin then skips the progress
	 * tab.
	 */
	private boolean batchMode = false;
	/**
	 * Documents that executeBatch signs; emptied when a file is chosen for verification or
	 * time-stamping.
	 */
	private File[] documents = new File[0];
	/**
	 * Volatile because stop writes it on the event thread while the worker reads it; begin clears
	 * it for each new operation.
	 */
	private volatile boolean stopped = false;
	/**
	 * The time-stamp connection in progress, published so stop can disconnect it from the event
	 * thread; null outside requestTimeStamp.
	 */
	private volatile HttpURLConnection connection = null;

	/** Przerwanie operacji przez użytkownika */
	private static class StoppedException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}

	/** Błąd kroku: wiersz, na którym się pokazuje */
	private static class StepException extends Exception
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Step row on which the error is shown.
		 */
		final int row;

		StepException(int row, Exception cause)
		{
			// Uses the cause's message, or its toString when the message is null, so the dialog
			// gets some error text.
			super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
			this.row = row;
		}
	}

	SignatureController(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	public boolean isBatchMode()
	{
		return batchMode;
	}

	/** W trybie wsadowym hasło jest potrzebne do podpisu */
	public boolean isPasswordRequired()
	{
		// Depends only on the selected mode (1, signing), not on batchMode.
		return dialog.getSelectedMode() == 1;
	}

	/**
	 * Wybór danych operacji: dokumentu do podpisu (kilku: tryb wsadowy) albo podpisu do weryfikacji
	 * lub znakowania czasem (do podpisu bez danych także jego dokumentu); pokazuje je w oknie.
	 */
	public void start()
	{
		// Several files are allowed only for signing, where they form a batch; verification and
		// time-stamping take one signature file.
		chooser.setMultiSelectionEnabled(dialog.getSelectedMode() == 1);
		if (chooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = chooser.getSelectedFiles();
		// With multi-selection off, getSelectedFiles returns an empty array, so the single
		// selected file is used instead.
		if (files.length == 0)
			files = new File[] { chooser.getSelectedFile() };
		select(files);
	}

	/** Nowy wybór dokumentów wsadu */
	public void startBatch()
	{
		// Same as start; whether the run becomes a batch depends only on how many files are
		// chosen.
		start();
	}

	private void select(File[] files)
	{
		int mode = dialog.getSelectedMode();
		// Clears the results of any earlier choice. Only the first file becomes browseSource, even
		// in a batch.
		dialog.browseSource = files[0];
		dialog.browseTarget = null;
		dialog.signature = null;
		dialog.errorText = null;
		dialog.originalFileName = null;
		byte[] shown = null;
		ListStyles view = new ListStyles(true);
		if (mode == 1)
		{
			documents = files;
			// Two or more documents make a batch: three files set batchMode, one file clears it.
			batchMode = files.length > 1;
			dialog.updateButtons();
			StringBuilder names = new StringBuilder();
			for (File file : files)
				names.append(file.getPath()).append('\n');
			// A batch shows its paths, one per line, instead of a document's content; an
			// unreadable single document shows nothing.
			shown = batchMode ? names.toString().getBytes() : read(files[0]);
			// Resets the result area to an unfinished signing with no error and no file.
			dialog.startSigning(false, false, "", null);
		}
		else
		{
			documents = new File[0];
			batchMode = false;
			// A file that is unreadable or not CMS signed data gives null; nothing is shown for
			// it, but the result area is still reset.
			CMSSignedData sd = parse(read(files[0]));
			// An enveloping signature shows its embedded content. A detached one being verified
			// asks for its data file, starting in the signature's directory, and shows that file.
			if (sd != null && sd.getSignedContent() != null)
				shown = (byte[]) sd.getSignedContent().getContent();
			else if (sd != null && mode == 0)
			{
				browse(dialog.browseSource, dialog.browseSource.getParentFile(), 2);
				if (dialog.browseTarget != null)
				{
					dialog.originalFileName = dialog.browseTarget.getPath();
					shown = read(dialog.browseTarget);
				}
			}
			if (mode == 0)
				dialog.startVerification(false, false, "", false, false, files[0].getPath());
			else
				dialog.startTimeStamping(false, "", files[0].getPath());
		}
		// shown stays null for unreadable files, unparsable signatures, detached input to
		// time-stamping and a cancelled data-file choice; the view is then left empty.
		if (shown != null)
			view.loadData(shown);
		// The rows are cleared and the pane is rebuilt on every choice; the shared elementsPanel
		// and result panel move into the new pane.
		dialog.elementsPanel.reset();
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(view, BorderLayout.CENTER);
		pane.add(dialog.elementsPanel, BorderLayout.EAST);
		pane.add(SignatureDialog.getResultPanel(dialog), BorderLayout.SOUTH);
		dialog.setContentPanel(pane);
		dialog.setSignEnabled(true);
		dialog.showInputTab();
	}

	/**
	 * Returns null on any read error instead of throwing; callers treat null as nothing to show.
	 */
	private static byte[] read(File file)
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * null for null input and for bytes that are not CMS signed data.
	 */
	private static CMSSignedData parse(byte[] data)
	{
		try
		{
			return data == null ? null : new CMSSignedData(data);
		}
		catch (CMSException e)
		{
			return null;
		}
	}

	/**
	 * Wybór pliku danych
	 * @param source wybrany podpis albo dokument
	 * @param target dane podpisu bez danych
	 * @param kind 0 podpis (albo dokument), 1 certyfikat do sprawdzenia, 2 dane podpisu bez danych
	 */
	public void browse(File source, File target, int kind)
	{
		// Each choice here is a single file, even if start last allowed several.
		chooser.setMultiSelectionEnabled(false);
		// For kind 2 the chooser opens at target, which select passes as the signature's
		// directory; otherwise it opens at source or its directory.
		File current = kind == 2 ? target : source;
		if (current != null)
			chooser.setCurrentDirectory(current.isDirectory() ? current : current.getParentFile());
		if (chooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// Kind 0 starts a new selection, and kind 2 only records the data file for verification.
		// Any other kind loads certificate bytes, and an unreadable file leaves certificateData
		// null.
		if (kind == 0)
			select(new File[] { file });
		else if (kind == 2)
			dialog.browseTarget = file;
		else
		{
			dialog.certificateData = read(file);
			dialog.updateButtons();
		}
	}

	/** Wybór klucza do podpisu (KeySelectionDialog nad dostawcą kluczy programu) */
	public void loadCertificate()
	{
		// Shows a modal key selection over DefaultKeyCertProvider and passes this class's logger
		// to it.
		KeySelectionDialog selection = new KeySelectionDialog(dialog, true, 1, new DefaultKeyCertProvider(), logger);
		selection.setVisible(true);
		// Cancelling or choosing no key keeps the previously chosen certificate.
		if (!selection.isCancelled() && selection.getSigningKey() != null)
			dialog.certificate = selection.getSigningKey();
	}

	/** Operacja wybrana w oknie, w tle */
	public void execute()
	{
		// Inputs are captured on the event thread before begin runs, so later edits in the dialog
		// do not affect the running operation. The exception is the chosen certificate, which sign
		// reads from the dialog.
		final int mode = dialog.getSelectedMode();
		final char[] password = dialog.getPassword();
		final boolean timeStamp = dialog.isTimeStampSelected();
		final File source = dialog.browseSource;
		final File original = dialog.browseTarget;
		// Must run before the worker starts, so stopped is false and old results and rows are
		// cleared.
		begin();
		startWorker(new Runnable()
		{
			@Override
			public void run()
			{
				runSingle(mode, source, original, password, timeStamp);
			}
		});
	}

	/** Podpis każdego dokumentu wsadu, w tle */
	public void executeBatch()
	{
		final char[] password = dialog.getPassword();
		final boolean timeStamp = dialog.isTimeStampSelected();
		// Keeps the array chosen in select; a new selection during the run replaces the field but
		// not this reference.
		final File[] files = documents;
		begin();
		// Reset on the event thread before the worker starts incrementing them.
		dialog.failedCount = 0;
		dialog.skippedCount = 0;
		startWorker(new Runnable()
		{
			@Override
			public void run()
			{
				runBatch(files, password, timeStamp);
			}
		});
	}

	/** Zatrzymuje operację: krok w toku (także zapytanie do serwera znaczników czasu) kończy ją */
	public void stop()
	{
		// Only sets the flag. The worker sees it at its next step call, or inside the time-stamp
		// request, and the operation ends there.
		stopped = true;
		// Reads the volatile field once, so the null check and disconnect use the same connection
		// even if requestTimeStamp clears the field meanwhile.
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	/** Kończy wsad: bieżący dokument zostaje bez podpisu, następnych nie ma */
	public void stopBatch()
	{
		// Same as stop. runBatch checks the flag before each document, and sign gives up at its
		// next step, leaving that document unsigned.
		stop();
	}

	private void begin()
	{
		// Runs on the event thread, clearing the stop flag, the previous result and the error
		// before the dialog and rows are reset.
		stopped = false;
		dialog.signature = null;
		dialog.errorText = null;
		dialog.errorDetails = null;
		dialog.reset();
		dialog.elementsPanel.reset();
		// Only a single operation switches to the progress tab; a batch stays on the current tab.
		if (!batchMode)
			dialog.showProgressTab();
	}

	private void startWorker(Runnable job)
	{
		// A daemon thread named after the class, so a running operation does not keep the JVM
		// alive once the dialog is gone.
		Thread worker = new Thread(job, getClass().getSimpleName());
		worker.setDaemon(true);
		worker.start();
	}

	private void runSingle(final int mode, final File source, File original, char[] password, boolean timeStamp)
	{
		// sign and timeStamp add one entry; verify adds every signer and countersigner.
		final List<SignatureWrapper> signatures = new ArrayList<SignatureWrapper>();
		String error = null;
		boolean stop = false;
		try
		{
			if (mode == 1)
				signatures.add(sign(source, password, timeStamp));
			else if (mode == 0)
				verify(source, original, signatures);
			else
				signatures.add(timeStamp(source));
		}
		catch (StoppedException e)
		{
			// A stop leaves error null; complete reports it as not ok, and passes stopped to the
			// dialog for verification.
			stop = true;
		}
		catch (StepException e)
		{
			// fail marks the error's row and the document before complete reports the message.
			error = e.getMessage();
			fail(e, source);
		}
		final String errorMessage = error;
		final boolean stoppedNow = stop;
		// complete runs on the event thread, and the worker waits for it before it ends.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				complete(mode, source, signatures, errorMessage, stoppedNow);
			}
		});
	}

	private void runBatch(File[] files, char[] password, boolean timeStamp)
	{
		SignatureWrapper last = null;
		int done = 0;
		for (final File file : files)
		{
			// Checked before each document; a stop inside sign ends the loop through
			// StoppedException instead.
			if (stopped)
				break;
			// A path that is no longer a regular file is counted as skipped, is not signed, and
			// still advances the progress.
			if (!file.isFile())
				dialog.skippedCount++;
			else
			{
				// Resets the rows and records the document's name on the event thread before its
				// steps begin.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						dialog.elementsPanel.reset();
						dialog.originalFileName = file.getPath();
					}
				});
				try
				{
					last = sign(file, password, timeStamp);
				}
				catch (StoppedException e)
				{
					break;
				}
				catch (StepException e)
				{
					// A failed document is counted and marked, and the batch goes on with the next
					// one.
					dialog.failedCount++;
					fail(e, file);
				}
			}
			// Progress counts skipped and failed documents as well: with 5 files, finishing the
			// third reports 3 of 5.
			final int current = ++done;
			final int total = files.length;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					dialog.updateProgress(current, total);
				}
			});
		}
		// The last signature is reported only when every document was signed; a single failure or
		// skip gives null.
		final SignatureWrapper result = dialog.failedCount == 0 && dialog.skippedCount == 0 ? last : null;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Success needs both a result and no stop; the time-stamp flag and the file are
				// never reported for a batch.
				dialog.startSigning(result != null && !stopped, false, "", null);
				dialog.setSignature(result);
				dialog.setConfirmEnabled(true);
				dialog.setSignEnabled(true);
				dialog.showInputTab();
			}
		});
	}

	private void complete(int mode, File source, List<SignatureWrapper> signatures, String error, boolean stop)
	{
		// ok only when there is no error and no stop; a stop with no error shows an empty message.
		boolean ok = error == null && !stop;
		// When ok, the list holds at least one entry: verify reads its first entry before it
		// succeeds, and sign and timeStamp either return one or throw.
		SignatureWrapper first = ok ? signatures.get(0) : null;
		boolean timePresent = first != null && first.getSignatureTimeStamp() != null;
		// Path of the written signature file when the first wrapper has one; null on failure.
		String file = first != null && first.getSignatureFile() != null ? first.getSignatureFile().getPath() : null;
		if (mode == 1)
			dialog.startSigning(ok, timePresent, error != null ? error : "", file);
		else if (mode == 0)
			dialog.startVerification(ok, timePresent, error != null ? error : "", false, stop, source.getPath());
		else
			dialog.startTimeStamping(ok, error != null ? error : "", file);
		dialog.setConfirmEnabled(true);
		dialog.setSignEnabled(true);
		// On failure the error is shown centred, the input tab returns, and no signature is set.
		if (!ok)
		{
			dialog.setMessage(error != null ? error : "", SwingConstants.CENTER);
			dialog.showInputTab();
			return;
		}
		dialog.setSignature(first);
		dialog.showSelectionInfo(timePresent ? ActionCodes.TIMESTAMP : ActionCodes.FINISH);
		HTMLBuilder list = new HTMLBuilder();
		for (SignatureWrapper s : signatures)
		{
			// Indents each line by four non-breaking spaces per ancestor, so a countersignature of
			// a countersignature gets 8. Lines follow verify's order, a signer and then its
			// countersigners.
			int depth = 0;
			for (SignatureWrapper p = s.getParent(); p != null; p = p.getParent())
				depth++;
			list.addNBSP(4 * depth).addText(s.getCertificateSubject());
			// A time-stamped signature gets its stamp time after two spaces.
			if (s.getSignatureTimeStamp() != null)
				list.addNBSP(2).addText(TimeFormatter.format(s.getSignatureTimeStamp().getTimeStampTime()));
			list.addBR();
		}
		dialog.setDetailsText(list.toHTMLString());
		dialog.showDetailsTab();
	}

	/** Błąd pokazuje wiersz kroku, na którym wystąpił */
	private void fail(StepException e, File document)
	{
		// Runs on the worker. It clears the signature, stores the message and the document's path,
		// then bolds the row the error belongs to.
		dialog.signature = null;
		dialog.errorText = e.getMessage();
		dialog.errorDetails = document.getPath();
		post(new SignatureStatusTask(dialog, e.row));
	}

	private void step(int row) throws StoppedException
	{
		// Every step first checks the stop flag, so a stop takes effect at the next step boundary;
		// only the time-stamp request can be interrupted in the middle of a step.
		if (stopped)
			throw new StoppedException();
		post(new SignatureStatusTask(dialog, row));
	}

	private void done(int row)
	{
		// Marks the row with its result icon on the event thread.
		post(new ResultIconTask(dialog, row));
	}

	private void post(Runnable task)
	{
		try
		{
			// Blocks the worker until the task has run, which keeps row updates in step order.
			// Called on the event thread itself, invokeAndWait throws an Error.
			EventQueue.invokeAndWait(task);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt status; the task may not have run.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			// A task's exception surfaces as an unchecked IllegalStateException. Inside sign,
			// verify, timeStamp and save it is caught and reported like any other step error.
			throw new IllegalStateException(e.getCause());
		}
	}

	/**
	 * Podpis dokumentu: plik dokument.p7s obok niego (podpis CMS bez danych)
	 */
	private SignatureWrapper sign(File document, char[] password, boolean timeStamp) throws StoppedException, StepException
	{
		// row tracks the step in progress, so failure marks the row where an exception came from.
		int row = ActionCodes.VERIFY;
		try
		{
			step(row);
			// An expired or not-yet-valid certificate fails the VERIFY row before any data is
			// read.
			dialog.certificate.getCert().checkValidity();
			done(row);

			step(row = ActionCodes.PREPARE_DATA);
			byte[] data = Files.readAllBytes(document.toPath());
			done(row);

			step(row = ActionCodes.PROCESS_DATA);
			PrivateKey key = dialog.certificate.getPrivateKey(password);
			// Derives the algorithm from the key type: an EC key gives SHA256withECDSA, an RSA key
			// gives SHA256withRSA.
			String algorithm = "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(algorithm).build(key), dialog.certificate.getCert()));
			// Only the signer's own certificate is embedded; verifySigner later finds it by signer
			// id.
			generator.addCertificates(new JcaCertStore(Collections.singletonList(dialog.certificate.getCert())));
			// false leaves the content out, so the .p7s file is detached and verification needs
			// the document.
			CMSSignedData sd = generator.generate(new CMSProcessableByteArray(data), false);
			TimeStampWrapper time = null;
			if (timeStamp)
			{
				sd = addTimeStamps(sd);
				// Reads the time stamp back from the first signer; findTimeStamp checks it against
				// that signer's signature value.
				time = findTimeStamp(sd.getSignerInfos().getSigners().iterator().next());
			}
			// The target is the document's path plus .p7s, so report.pdf gives report.pdf.p7s; an
			// existing file of that name is overwritten.
			return save(sd, dialog.certificate.getExtendedSubject(), SignatureWrapper.DETACHED, time,
					new File(document.getPath() + SIGNATURE_EXTENSION));
		}
		catch (Exception e)
		{
			// failure rethrows a stop, and keeps a StepException raised by save on its own row.
			throw failure(row, e);
		}
	}

	/**
	 * Weryfikacja podpisów pliku i ich kontrasygnat (z ich znacznikami czasu); lista w kolejności:
	 * podpis, a po nim jego kontrasygnaty
	 */
	private void verify(File file, File original, List<SignatureWrapper> signatures) throws StoppedException, StepException
	{
		// Rows advance in the same order as for signing, so the dialog shows one sequence of steps
		// for every operation.
		int row = ActionCodes.VERIFY;
		try
		{
			step(row);
			byte[] encoded = Files.readAllBytes(file.toPath());
			CMSSignedData sd = new CMSSignedData(encoded);
			String type = SignatureWrapper.ENVELOPED;
			// Without embedded content, the data file chosen in select is required, and the
			// signature is read again as detached over that file's bytes.
			if (sd.getSignedContent() == null)
			{
				// This CMSException is reported on the VERIFY row like any parse error.
				if (original == null)
					throw new CMSException("no signed data for " + file.getName());
				sd = new CMSSignedData(new CMSProcessableByteArray(Files.readAllBytes(original.toPath())), encoded);
				type = SignatureWrapper.DETACHED;
			}
			// Verifies each top-level signer, then its countersigners depth-first, appending to
			// one flat list.
			for (SignerInformation signer : sd.getSignerInfos().getSigners())
				verifySigner(sd.getCertificates(), signer, null, type, file, signatures);
			// A file with no signers throws here, which fails the VERIFY row.
			dialog.signature = signatures.get(0);
			done(row);

			// The rows from PREPARE_DATA to FINISH only show progress, and each still honours a
			// stop.
			for (row = ActionCodes.PREPARE_DATA; row <= ActionCodes.FINISH; row++)
			{
				step(row);
				done(row);
			}
		}
		catch (StoppedException e)
		{
			// Rethrown unchanged, so a stop is not turned into a step error by the catch below.
			throw e;
		}
		catch (Exception e)
		{
			throw new StepException(row, e);
		}
	}

	/**
	 * parent is null for top-level signers and the enclosing wrapper for countersignatures.
	 */
	private void verifySigner(Store<X509CertificateHolder> certificates, SignerInformation signer, SignatureWrapper parent, String type,
			File file, List<SignatureWrapper> signatures) throws Exception
	{
		// Looks up the certificate by signer id in the signature's own store and uses the first
		// match.
		Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
		if (matches.isEmpty())
			throw new CMSException("no certificate of signer " + signer.getSID().getIssuer());
		X509CertificateHolder certificate = matches.iterator().next();
		// Checks the signature with that certificate's public key; a false result becomes a
		// CMSException.
		if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)))
			throw new CMSException("signature of " + certificate.getSubject() + " does not verify");
		// The wrapper records its parent, so complete can compute the nesting depth; an invalid
		// time stamp throws here and fails the whole verification.
		SignatureWrapper wrapper = new SignatureWrapper(parent, subject(certificate), type, file.toURI(), null,
				findTimeStamp(signer));
		signatures.add(wrapper);
		// Countersignatures follow right after their signer: A countersigned by B, which is
		// countersigned by C, gives A, B, C.
		for (SignerInformation counter : signer.getCounterSignatures().getSigners())
			verifySigner(certificates, counter, wrapper, type, file, signatures);
	}

	/** Podmiot certyfikatu w tej postaci, co w KeyCertInfo (RFC 2253) */
	private static String subject(X509CertificateHolder certificate) throws IOException
	{
		// Re-encodes the BouncyCastle name into an X500Principal, so the string format matches
		// names from KeyCertInfo.
		return new X500Principal(certificate.getSubject().getEncoded()).getName();
	}

	/**
	 * Znacznik czasu podpisu, sprawdzony: podpis serwera i skrót podpisu w znaczniku
	 * @return znacznik albo null, gdy podpis go nie ma
	 */
	private static TimeStampWrapper findTimeStamp(SignerInformation signer) throws Exception
	{
		AttributeTable attributes = signer.getUnsignedAttributes();
		// Missing unsigned attributes or a missing time-stamp attribute mean no time stamp, not an
		// error.
		Attribute attribute = attributes == null ? null : attributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		if (attribute == null)
			return null;
		// Only the first value of the attribute is read.
		TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
		// The authority's certificate must be embedded in the token; requestTimeStamp asks the
		// server for it with setCertReq(true).
		Collection<X509CertificateHolder> matches = token.getCertificates().getMatches(token.getSID());
		if (matches.isEmpty())
			throw new TSPValidationException("no certificate of the time-stamp authority");
		// Checks the token's signature with that certificate and throws on failure.
		token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(matches.iterator().next()));
		// Hashes the signer's signature value with the token's algorithm and compares the result
		// with the token's imprint, binding the stamp to this signature value.
		DigestCalculator digest = new JcaDigestCalculatorProviderBuilder().build().get(token.getTimeStampInfo().getHashAlgorithm());
		digest.getOutputStream().write(signer.getSignature());
		if (!Arrays.equals(digest.getDigest(), token.getTimeStampInfo().getMessageImprintDigest()))
			throw new TSPValidationException("time-stamp imprint does not match the signature");
		// Only the stamp's generation time is kept.
		return new TimeStampWrapper(token.getTimeStampInfo().getGenTime());
	}

	/**
	 * Znakowanie czasem podpisów pliku; plik zapisany na nowo dopiero, gdy wszystkie dostały znacznik
	 */
	private SignatureWrapper timeStamp(File file) throws StoppedException, StepException
	{
		int row = ActionCodes.VERIFY;
		try
		{
			step(row);
			CMSSignedData sd = new CMSSignedData(Files.readAllBytes(file.toPath()));
			// Subject and type come from the first signer only, although every signer gets a time
			// stamp.
			SignerInformation first = sd.getSignerInfos().getSigners().iterator().next();
			// If no certificate matches, next() throws and the VERIFY row fails.
			X509CertificateHolder certificate = (X509CertificateHolder) sd.getCertificates().getMatches(first.getSID()).iterator().next();
			String subject = subject(certificate);
			// The type follows whether content is embedded, so an enveloping signature stays
			// enveloping when it is rewritten.
			String type = sd.getSignedContent() == null ? SignatureWrapper.DETACHED : SignatureWrapper.ENVELOPED;
			done(row);

			// PREPARE_DATA has no work here but is still stepped, so the rows match those of
			// signing.
			step(row = ActionCodes.PREPARE_DATA);
			done(row);

			step(row = ActionCodes.PROCESS_DATA);
			sd = addTimeStamps(sd);
			// Overwrites the chosen signature file itself and returns the first signer's time
			// stamp.
			return save(sd, subject, type, findTimeStamp(sd.getSignerInfos().getSigners().iterator().next()), file);
		}
		catch (Exception e)
		{
			throw failure(row, e);
		}
	}

	/**
	 * Wspólny koniec podpisu i znakowania czasem: podpis w buforze (krok PROCESS_DATA), jego zapis do pliku
	 * target (krok SAVE_DATA) i pozostałe kroki
	 */
	private SignatureWrapper save(CMSSignedData sd, String subject, String type, TimeStampWrapper time, File target)
			throws StoppedException, StepException
	{
		// Continues the PROCESS_DATA row that the caller's last step opened.
		int row = ActionCodes.PROCESS_DATA;
		try
		{
			// Holds the encoded signature in memory before anything is written.
			dialog.signature = new SignatureWrapper(null, subject, type, null, sd.getEncoded(), time);
			done(row);

			// The rows from CERTIFICATE to SAVE_SIGNATURE only advance; a stop here leaves the
			// target file unchanged.
			for (row = ActionCodes.CERTIFICATE; row <= ActionCodes.SAVE_SIGNATURE; row++)
			{
				step(row);
				done(row);
			}

			step(row = ActionCodes.SAVE_DATA);
			// The only write to the target file.
			Files.write(target.toPath(), dialog.signature.getSignatureBuffer());
			// Once written, the wrapper refers to the file by URI instead of holding the buffer.
			dialog.signature = new SignatureWrapper(null, subject, type, target.toURI(), null, time);
			done(row);

			// A stop in these last rows comes after the file was written, so the signature file
			// exists although the operation reports a stop.
			for (row = ActionCodes.TIMESTAMP; row <= ActionCodes.FINISH; row++)
			{
				step(row);
				done(row);
			}
			return dialog.signature;
		}
		catch (Exception e)
		{
			throw failure(row, e);
		}
	}

	/** Błąd kroku row; zatrzymanie i błąd przypisany już innemu wierszowi przechodzą bez zmian */
	private StepException failure(int row, Exception e) throws StoppedException
	{
		// The flag is checked too, so an exception caused by stop disconnecting the time-stamp
		// connection is reported as a stop, not as an error.
		if (stopped || e instanceof StoppedException)
			throw new StoppedException();
		// A StepException from a nested call keeps its own row.
		return e instanceof StepException ? (StepException) e : new StepException(row, e);
	}

	/** Każdy podpis dostaje znacznik czasu swojej wartości podpisu jako atrybut niepodpisany */
	private CMSSignedData addTimeStamps(CMSSignedData sd) throws Exception
	{
		// Sends one server request per signer, in signer order. If any request fails nothing is
		// replaced, so a file never gets stamps on only some of its signers.
		List<SignerInformation> signers = new ArrayList<SignerInformation>();
		for (SignerInformation signer : sd.getSignerInfos().getSigners())
		{
			TimeStampToken token = requestTimeStamp(signer.getSignature());
			AttributeTable attributes = signer.getUnsignedAttributes();
			// Keeps the existing unsigned attributes and adds the token to them.
			ASN1EncodableVector vector = attributes == null ? new ASN1EncodableVector() : attributes.toASN1EncodableVector();
			vector.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
					new DERSet(token.toCMSSignedData().toASN1Structure())));
			signers.add(SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(vector)));
		}
		// Returns a new CMSSignedData that carries the signed content and certificates over from
		// sd.
		return CMSSignedData.replaceSigners(sd, new SignerInformationStore(signers));
	}

	/** Zapytanie RFC 3161 przez HTTP POST do serwera z ustawień */
	private TimeStampToken requestTimeStamp(byte[] signatureValue) throws Exception
	{
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Asks the server to include its certificate, which findTimeStamp needs to validate the
		// token.
		generator.setCertReq(true);
		// The imprint is the SHA-256 of the signature value; the random 64-bit nonce lets validate
		// match the reply to this request.
		TimeStampRequest request = generator.generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(signatureValue),
				BigInteger.valueOf(new SecureRandom().nextLong()));
		// Published before connecting, so stop can disconnect it from here until the finally
		// block.
		HttpURLConnection c = (HttpURLConnection) new URL(Settings.getInstance().getTimeStampUrl()).openConnection();
		connection = c;
		try
		{
			byte[] query = request.getEncoded();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/timestamp-query");
			// Fixed-length streaming sends the body of known size without buffering it.
			c.setFixedLengthStreamingMode(query.length);
			try (OutputStream out = c.getOutputStream())
			{
				// zatrzymanie w trakcie łączenia: disconnect() jeszcze nie miał czego zamknąć
				if (stopped)
					throw new IOException(new StoppedException());
				out.write(query);
			}
			// Any status other than 200 is an error with its code and message, such as 503 Service
			// Unavailable.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(c.getResponseCode() + " " + c.getResponseMessage());
			TimeStampResponse response;
			try (InputStream in = c.getInputStream())
			{
				response = new TimeStampResponse(in);
			}
			// Compares a returned token with this request, including its nonce and imprint, and
			// throws on a mismatch.
			response.validate(request);
			// A reply without a token is an error carrying the server's status text.
			if (response.getTimeStampToken() == null)
				throw new TSPException(String.valueOf(response.getStatusString()));
			return response.getTimeStampToken();
		}
		finally
		{
			// Clears the published connection and closes it on success, failure and stop alike.
			connection = null;
			c.disconnect();
		}
	}
}
