/*
 * Relays the OK button's action to CertSelectDialog.handleOk, with the dialog it was constructed
 * with.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertSelectOkListener implements ActionListener {

	private final CertSelectDialog dialog;

	CertSelectOkListener(CertSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		CertSelectDialog.handleOk(dialog, e);
	}
}
