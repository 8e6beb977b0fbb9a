/*
 * Forwards the subject field's action event, together with the dialog it was built for, to
 * SignatureDialog.dispatchBrowseCertificate.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubjectFieldListener implements ActionListener
{
	private final SignatureDialog dialog;

	SubjectFieldListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignatureDialog.dispatchBrowseCertificate(dialog, e);
	}
}
