/*
 * Creates the signature dialog, sets its button states, shows it, and disposes it as soon as
 * setVisible returns.
 */
package pl.com.galmelix.crypto.library.gui;

/**
 * Start programu: okno podpisu (tryb podpisu); zamknięte kończy program, bo nie zostaje żadne okno.
 */
class DialogLauncher implements Runnable
{
	@Override
	public void run()
	{
		SignatureDialog dialog = new SignatureDialog();
		dialog.updateButtons();
		dialog.setVisible(true);
		dialog.dispose();
	}
}
