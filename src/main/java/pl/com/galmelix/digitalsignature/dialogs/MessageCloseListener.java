/*
 * Forwards the close button's action to MessageDialog2.handleClose, with the dialog it was created
 * for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageCloseListener implements ActionListener
{
	final MessageDialog2 dialog;

	MessageCloseListener(MessageDialog2 dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		MessageDialog2.handleClose(this.dialog, e);
	}
}
