/*
 * Loads the library named in the dialog's path field through ProviderManager. It then reports
 * either the provider's name and info, or the chain of errors, in a dialog over parent.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.File;
import java.security.Provider;
import java.security.ProviderException;

import javax.swing.JDialog;

import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

/**
 * Próbuje załadować bibliotekę z pola ścieżki jako dostawcę PKCS#11 i mówi użytkownikowi, czy się
 * udało: InfoDialog z nazwą i opisem dostawcy albo MessageDialog2 z przyczyną błędu.
 */
class CheckTask implements Runnable {

	private final AddProviderDialog dialog;
	private final JDialog parent;

	CheckTask(AddProviderDialog dialog, JDialog parent) {
		this.dialog = dialog;
		this.parent = parent;
	}

	public void run() {
		// Surrounding spaces are trimmed. toURI turns a relative path into an absolute file URI,
		// resolved against the working folder.
		File library = new File(AddProviderDialog.getPathField(dialog).getText().trim());
		try {
			Provider provider = ProviderManager.getProvider(library.toURI()).getProvider();
			DialogFactory.createInfoDialog(parent, provider.getName(), provider.getInfo()).setVisible(true);
		} catch (ProviderException e) {
			showError(e);
		} catch (LinkageError e) {
			showError(e);
		}
	}

	private void showError(Throwable error) {
		StringBuilder text = new StringBuilder();
		// Writes one line per cause, outermost first. For example,
		// "java.security.ProviderException: init failed" is followed by the line for its cause,
		// and a null message prints as "null".
		for (Throwable t = error; t != null; t = t.getCause()) {
			text.append(t.getClass().getName()).append(": ").append(t.getMessage()).append('\n');
		}
		new MessageDialog2(parent, true, text.toString()).setVisible(true);
	}
}
