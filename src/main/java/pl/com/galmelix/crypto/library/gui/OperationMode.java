/*
 * Names the three operations of the signature dialog: signing, verification and time-stamping.
 */
package pl.com.galmelix.crypto.library.gui;

/**
 * Operacja okna podpisu.
 */
public enum OperationMode
{
	SIGNING,
	VERIFYING,
	TIMESTAMPING
}
