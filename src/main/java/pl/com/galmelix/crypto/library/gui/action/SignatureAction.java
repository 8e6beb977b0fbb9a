/*
 * The two signature operations; ActionCodes maps SIGN to operation 1 and VERIFY to 0.
 */
package pl.com.galmelix.crypto.library.gui.action;

/**
 * Operacja, której wynik opisuje {@link ActionCodes}.
 */
public enum SignatureAction
{
	SIGN,
	VERIFY
}
