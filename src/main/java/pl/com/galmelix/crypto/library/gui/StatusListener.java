package pl.com.galmelix.crypto.library.gui;

/**
 * Receives the outcome of a displayed document or of an operation's step.
 */
public interface StatusListener {

	/** The document could not be shown; the message is what the panel shows. */
	void onError(String message);

	/** The operation has finished. */
	void onComplete();

	/** A step of the operation has failed. */
	void onError();
}
