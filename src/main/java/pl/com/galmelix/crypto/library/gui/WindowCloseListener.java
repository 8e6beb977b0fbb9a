/*
 * Calls dispatchStopClicked with a null event before dispose, so the stop request runs while the
 * dialog still exists.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Zamknięcie okna zatrzymuje trwającą operację i zamyka okno.
 */
class WindowCloseListener extends WindowAdapter
{
	private final SignatureDialog dialog;

	WindowCloseListener(SignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		SignatureDialog.dispatchStopClicked(dialog, null);
		dialog.dispose();
	}
}
