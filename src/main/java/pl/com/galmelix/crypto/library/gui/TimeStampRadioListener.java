/*
 * Choosing the time-stamp option sets dialog mode 2, the same value as action
 * ActionCodes.TIMESTAMPING, and then refreshes the buttons.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeStampRadioListener implements ActionListener
{
	private final SignatureDialog dialog;

	TimeStampRadioListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.setSelectedMode(2);
		dialog.updateButtons();
	}
}
