/*
 * Runs a SignTask on the calling thread, then switches the dialog to its details tab so the text
 * just written is visible.
 */
package pl.com.galmelix.crypto.library.gui;

/**
 * Uruchamia sprawdzenie certyfikatu i pokazuje jego wynik w zakładce szczegółów.
 */
class SignTaskRunner implements Runnable
{
	private final SignatureDialog dialog;
	private final SignTask task;

	SignTaskRunner(SignatureDialog dialog, SignTask task)
	{
		this.dialog = dialog;
		this.task = task;
	}

	@Override
	public void run()
	{
		task.run();
		dialog.showDetailsTab();
	}
}
