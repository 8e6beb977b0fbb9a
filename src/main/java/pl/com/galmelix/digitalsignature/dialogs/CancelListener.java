/*
 * Forwards the cancel button's action event to AddProviderDialog.accessCloseDialog, together with
 * the dialog given at construction.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

	private final AddProviderDialog dialog;

	CancelListener(AddProviderDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		AddProviderDialog.accessCloseDialog(dialog, e);
	}
}
