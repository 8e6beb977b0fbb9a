/*
 * Reacts only to the window-closing request and hands it to CertSelectDialog.handleWindowEvent;
 * the other WindowAdapter callbacks stay empty.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CertSelectWindowListener extends WindowAdapter {

	private final CertSelectDialog dialog;

	CertSelectWindowListener(CertSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		CertSelectDialog.handleWindowEvent(dialog, e);
	}
}
