/*
 * Routes the save button's action event unchanged to SignatureDialog.dispatchBrowseSignature, for
 * the dialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveButtonListener implements ActionListener
{
	private final SignatureDialog dialog;

	SaveButtonListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchBrowseSignature(dialog, e);
	}
}
