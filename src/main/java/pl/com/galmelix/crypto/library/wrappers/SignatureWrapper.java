/*
 * Holds what the program knows about one signature: the signer's subject, a type string, the
 * signature file or its in-memory bytes, and an optional time stamp. A non-null parent marks it as
 * a counter-signature of that parent, so a chain of counter-signatures is followed through
 * getParent until it returns null.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;

/**
 * Podpis CMS: podpisujący, plik albo bufor podpisu, znacznik czasu; kontrasygnata wskazuje podpis nadrzędny.
 */
public class SignatureWrapper
{
	/** Podpis bez danych (dane w osobnym pliku) */
	public static final String DETACHED = "detached";
	/** Podpis z danymi w środku */
	public static final String ENVELOPED = "enveloped";

	private final SignatureWrapper parent;
	private final String certificateSubject;
	private final String signatureType;
	private final URI signatureFile;
	/**
	 * Kept as passed, not copied, so later writes to the caller's array show up here.
	 */
	private final byte[] signatureBuffer;
	private final TimeStampWrapper timeStamp;

	public SignatureWrapper(SignatureWrapper parent, String certificateSubject, String signatureType, URI signatureFile,
			byte[] signatureBuffer, TimeStampWrapper timeStamp)
	{
		this.parent = parent;
		this.certificateSubject = certificateSubject;
		this.signatureType = signatureType;
		this.signatureFile = signatureFile;
		this.signatureBuffer = signatureBuffer;
		this.timeStamp = timeStamp;
	}

	public SignatureWrapper getParent()
	{
		return parent;
	}

	public boolean isCounterSignature()
	{
		// This is the only test for a counter-signature; no other field is consulted.
		return parent != null;
	}

	public String getCertificateSubject()
	{
		return certificateSubject;
	}

	/** @return {@link #DETACHED} albo {@link #ENVELOPED} */
	public String getSignatureType()
	{
		return signatureType;
	}

	/** @return plik podpisu albo null, gdy podpis jest tylko w buforze */
	public URI getSignatureFile()
	{
		return signatureFile;
	}

	/** @return podpis jeszcze nie zapisany do pliku albo null */
	public byte[] getSignatureBuffer()
	{
		return signatureBuffer;
	}

	/** @return znacznik czasu albo null */
	public TimeStampWrapper getSignatureTimeStamp()
	{
		return timeStamp;
	}
}
