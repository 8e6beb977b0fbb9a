/*
 * Clears the key lists of the thread's owner dialog through KeySelectionDialog.clearKeys.
 */
package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Kolejna próba wczytania kluczy: listy są czyszczone.
 */
class LoadingAttemptTask implements Runnable {

	private final SignerThread thread;

	LoadingAttemptTask(SignerThread thread) {
		this.thread = thread;
	}

	public void run() {
		KeySelectionDialog.clearKeys(thread.owner);
	}
}
