/*
 * Forwards the verify button's event, together with its dialog, to
 * SignatureDialog.dispatchVerifyClicked.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VerifyButtonListener implements ActionListener
{
	private final SignatureDialog dialog;

	VerifyButtonListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchVerifyClicked(dialog, e);
	}
}
