/*
 * Disposes the dialog it was built with whenever the action fires, for example through a key
 * binding for Escape, which closes that window and frees it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Klawisz Escape zamyka okno dialogowe.
 */
class EscapeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final BaseDialog owner;

	final JDialog dialog;

	EscapeAction(BaseDialog owner, JDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
