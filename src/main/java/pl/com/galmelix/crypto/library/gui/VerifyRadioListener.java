/*
 * Choosing the verify option sets dialog mode 0, the operation value that action ActionCodes gives
 * VERIFY, and then refreshes the buttons.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VerifyRadioListener implements ActionListener
{
	private final SignatureDialog dialog;

	VerifyRadioListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.setSelectedMode(0);
		dialog.updateButtons();
	}
}
