/*
 * Turns off the loading state of the thread's owner dialog through
 * KeySelectionDialog.setLoading(false).
 */
package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Koniec wczytywania kluczy: okno znów przyjmuje wybór.
 */
class LoadingFinishedTask implements Runnable {

	private final SignerThread thread;

	LoadingFinishedTask(SignerThread thread) {
		this.thread = thread;
	}

	public void run() {
		KeySelectionDialog.setLoading(thread.owner, false);
	}
}
