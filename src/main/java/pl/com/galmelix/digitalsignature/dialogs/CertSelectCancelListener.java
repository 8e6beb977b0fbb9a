/*
 * Passes the cancel button's action to CertSelectDialog.handleCancel, together with the dialog it
 * was created for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertSelectCancelListener implements ActionListener {

	private final CertSelectDialog dialog;

	CertSelectCancelListener(CertSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		CertSelectDialog.handleCancel(dialog, e);
	}
}
