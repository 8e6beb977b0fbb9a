/*
 * Asks a yes/no question over the thread's owner and stores the answer on the dialog as a
 * RetryPrompt.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Nie wczytano kluczy: pyta, czy spróbować ponownie, i zostawia odpowiedź w oknie.
 */
class LoadingFailedTask implements Runnable {

	private final SignerThread thread;

	LoadingFailedTask(SignerThread thread) {
		this.thread = thread;
	}

	public void run() {
		int answer = JOptionPane.showConfirmDialog(thread.owner, null, UIManager.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Answering no and closing the box both give false; only the yes option asks for a retry.
		KeySelectionDialog.setRetryPrompt(thread.owner, new RetryPrompt(answer == JOptionPane.YES_OPTION));
	}
}
