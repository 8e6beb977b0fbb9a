/*
 * Describes the outcome of a dialog operation and also repeats the step row indices under the
 * names SignatureDialog uses, so ORIGINAL is row 0 and RESULT is row 7. Operation codes are 0 for
 * verify, 1 for sign and 2 for time-stamping.
 */
package pl.com.galmelix.crypto.library.gui.action;

/**
 * Wynik operacji okna podpisu; stałe to kroki operacji pod nazwami, których używa SignatureDialog
 * (te same wiersze co {@link pl.com.galmelix.crypto.library.gui.elements.ActionCodes}).
 */
public class ActionCodes
{
	public static final int ORIGINAL = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.VERIFY;
	public static final int CERTIFICATE = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.CERTIFICATE;
	public static final int DETACHED_SIGNATURE = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.SAVE_SIGNATURE;
	public static final int SIGNED_DATA = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.SAVE_DATA;
	public static final int TIME_STAMP = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.TIMESTAMP;
	public static final int RESULT = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.FINISH;

	/** Operacja znakowania czasem (obok {@link SignatureAction}) */
	public static final int TIMESTAMPING = 2;

	private final int operation;
	private final SignatureAction action;
	private final boolean ok;

	public ActionCodes(SignatureAction action, boolean ok, boolean canceled, boolean stopped)
	{
		// Any action other than SIGN, null included, gives operation 0.
		this.operation = action == SignatureAction.SIGN ? 1 : 0;
		this.action = action;
		this.ok = ok;
	}

	/**
	 * Operacja bez wyniku podpisu (jego stan pokazuje podpis okna)
	 * @param operation {@link #TIMESTAMPING}
	 */
	public ActionCodes(int operation)
	{
		// Used for TIMESTAMPING: with no signature action, action stays null and ok stays false.
		this.operation = operation;
		this.action = null;
		this.ok = false;
	}
}
