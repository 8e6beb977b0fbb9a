/*
 * Routes the confirm button's action event unchanged to SignatureDialog.dispatchStartClicked, for
 * the dialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmButtonListener implements ActionListener
{
	private final SignatureDialog dialog;

	ConfirmButtonListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchStartClicked(dialog, e);
	}
}
