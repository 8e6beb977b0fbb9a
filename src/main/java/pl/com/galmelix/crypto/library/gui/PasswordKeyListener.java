/*
 * Turns key presses in the password field into the dialog's button actions, calling the same
 * static SignatureDialog dispatch methods the button listeners use.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Klawisze pola hasła: Enter podpisuje, Escape zatrzymuje, F1 pomoc, F5 odświeża,
 * Ctrl+O wybiera dane podpisu zewnętrznego.
 */
class PasswordKeyListener extends KeyAdapter
{
	private final SignatureDialog dialog;

	PasswordKeyListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Builds a synthetic ACTION_PERFORMED event with the key's source and no command, so the
		// handlers get the event type a button would send.
		ActionEvent evt = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null);
		// At most one key is handled per press; O without Ctrl and any other key do nothing.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			SignatureDialog.dispatchSignClicked(dialog, evt);
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			SignatureDialog.dispatchStopClicked(dialog, evt);
		else if (e.getKeyCode() == KeyEvent.VK_F1)
			SignatureDialog.dispatchHelpClicked(dialog, evt);
		else if (e.getKeyCode() == KeyEvent.VK_F5)
			SignatureDialog.dispatchRefreshClicked(dialog, evt);
		else if (e.getKeyCode() == KeyEvent.VK_O && e.isControlDown())
			SignatureDialog.dispatchBrowseOriginal(dialog, evt);
	}
}
