/*
 * Puts the owner dialog into its loading state through KeySelectionDialog.setLoading(true);
 * LoadingFinishedTask is the counterpart.
 */
package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Początek wczytywania kluczy: okno czeka, listy i przyciski są wyłączone.
 */
class LoadingStartTask implements Runnable {

	private final SignerThread thread;

	LoadingStartTask(SignerThread thread) {
		this.thread = thread;
	}

	public void run() {
		KeySelectionDialog.setLoading(thread.owner, true);
	}
}
