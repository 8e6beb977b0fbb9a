/*
 * Routes the cancel button's action event to SignatureDialog.dispatchStopClicked, the handler the
 * OK button and Escape also use.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener
{
	private final SignatureDialog dialog;

	CancelButtonListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchStopClicked(dialog, e);
	}
}
