/*
 * Forwards every item state change, both selection and deselection, to
 * CertSelectDialog.handleCertSelected with the owning dialog.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CertSelectItemListener implements ItemListener {

	private final CertSelectDialog dialog;

	CertSelectItemListener(CertSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void itemStateChanged(ItemEvent e) {
		CertSelectDialog.handleCertSelected(dialog, e);
	}
}
