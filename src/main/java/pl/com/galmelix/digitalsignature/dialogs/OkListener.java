/*
 * Sends the OK button's action to AddProviderDialog.accessOnOk for the dialog given at
 * construction.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

	private final AddProviderDialog dialog;

	OkListener(AddProviderDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		AddProviderDialog.accessOnOk(dialog, e);
	}
}
