/*
 * Defines the step indices 0 to 7 that every other ActionCodes copies; SignatureElementsPanel
 * creates COUNT rows and labels index i as i+1.
 */
package pl.com.galmelix.crypto.library.gui.elements;

/**
 * Kroki operacji (podpis, weryfikacja, znakowanie czasem): jeden wiersz na krok, w tej kolejności.
 */
public final class ActionCodes
{
	public static final int VERIFY = 0;
	public static final int PREPARE_DATA = 1;
	public static final int PROCESS_DATA = 2;
	public static final int CERTIFICATE = 3;
	public static final int SAVE_SIGNATURE = 4;
	public static final int SAVE_DATA = 5;
	public static final int TIMESTAMP = 6;
	/**
	 * FINISH must stay below COUNT, because COUNT is the panel's array length and a larger index
	 * would fail.
	 */
	public static final int FINISH = 7;

	/** Liczba kroków */
	public static final int COUNT = 8;

	private ActionCodes()
	{
	}
}
