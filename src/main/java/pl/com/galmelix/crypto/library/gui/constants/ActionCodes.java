/*
 * Another set of names for the same step rows; each constant copies an elements.ActionCodes index,
 * so renumbering that class moves these too.
 */
package pl.com.galmelix.crypto.library.gui.constants;

/**
 * Kroki operacji pod nazwami, których używa SignatureInfoUpdater; to te same wiersze co
 * {@link pl.com.galmelix.crypto.library.gui.elements.ActionCodes}.
 */
public final class ActionCodes
{
	public static final int DATA = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.VERIFY;
	public static final int SUBJECT = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.CERTIFICATE;
	/**
	 * SIGNATURE_BUFFER is row 4 (SAVE_SIGNATURE), SIGNATURE_FILE is row 5 (SAVE_DATA) and DEFAULT
	 * is the last row, 7.
	 */
	public static final int SIGNATURE_BUFFER = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.SAVE_SIGNATURE;
	public static final int SIGNATURE_FILE = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.SAVE_DATA;
	public static final int TIMESTAMP = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.TIMESTAMP;
	public static final int DEFAULT = pl.com.galmelix.crypto.library.gui.elements.ActionCodes.FINISH;

	private ActionCodes()
	{
	}
}
