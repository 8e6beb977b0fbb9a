/*
 * Routes the sign button's action event to SignatureDialog.dispatchSignClicked, the same handler
 * as Enter in the password field.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SignButtonListener implements ActionListener
{
	private final SignatureDialog dialog;

	SignButtonListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchSignClicked(dialog, e);
	}
}
