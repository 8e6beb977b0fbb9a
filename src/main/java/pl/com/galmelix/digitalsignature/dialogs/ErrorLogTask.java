/*
 * Opens a MessageDialog2 with the given error text over the key selection dialog, created with its
 * modal flag set.
 */
package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Pokazuje użytkownikowi tekst błędu.
 */
class ErrorLogTask implements Runnable {

	private final KeySelectionDialog owner;
	private final String text;

	ErrorLogTask(KeySelectionDialog owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public void run() {
		MessageDialog2 dialog = new MessageDialog2(owner, true, text);
		dialog.setVisible(true);
	}
}
