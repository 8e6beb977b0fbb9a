/*
 * An immutable holder for the user's yes or no answer on retrying the key load; LoadingFailedTask
 * creates it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Odpowiedź użytkownika na pytanie, czy ponowić wczytywanie kluczy.
 */
class RetryPrompt {

	private final boolean retryRequested;

	RetryPrompt(boolean retryRequested) {
		this.retryRequested = retryRequested;
	}

	boolean isRetryRequested() {
		return retryRequested;
	}
}
