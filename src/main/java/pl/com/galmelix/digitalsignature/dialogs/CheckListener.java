/*
 * Sends the check button's action to AddProviderDialog.accessOnCheck for the dialog given at
 * construction.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckListener implements ActionListener {

	private final AddProviderDialog dialog;

	CheckListener(AddProviderDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		AddProviderDialog.accessOnCheck(dialog, e);
	}
}
