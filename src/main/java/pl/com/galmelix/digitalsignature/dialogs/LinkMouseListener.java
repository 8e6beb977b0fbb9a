/*
 * On a click, lets the user pick a file and puts its path into the dialog's path field.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFileChooser;

/**
 * Link w AddProviderDialog: wybór pliku biblioteki do pola ścieżki (i nazwy, gdy jest pusta).
 */
class LinkMouseListener extends MouseAdapter {

	private final AddProviderDialog dialog;

	LinkMouseListener(AddProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JFileChooser chooser = new JFileChooser();
		// If the user cancels or the chooser fails, both fields stay as they were.
		if (chooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		AddProviderDialog.getPathField(dialog).setText(path);
		// The name taken from the path is stored in the dialog first. It is copied into the name
		// field only when that field is blank, so a name the user typed is kept.
		String name = AddProviderDialog.setSelectedName(dialog, AddProviderDialog.accessExtractName(dialog, path));
		if (AddProviderDialog.getNameField(dialog).getText().trim().isEmpty()) {
			AddProviderDialog.getNameField(dialog).setText(name);
		}
	}
}
