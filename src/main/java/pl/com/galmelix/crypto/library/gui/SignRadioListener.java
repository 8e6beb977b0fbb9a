/*
 * When the sign radio button is chosen, switches the dialog to mode 1 (signing), then refreshes
 * the button states for that mode.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignRadioListener implements ActionListener
{
	private final SignatureDialog dialog;

	SignRadioListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.setSelectedMode(1);
		dialog.updateButtons();
	}
}
