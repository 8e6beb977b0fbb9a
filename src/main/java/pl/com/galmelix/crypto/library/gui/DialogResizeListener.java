/*
 * Forwards each resize of the dialog to AbstractSignatureDialog.handleResize, which calls
 * enforceMinSize; move, show and hide events are ignored.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogResizeListener extends ComponentAdapter
{
	private final AbstractSignatureDialog dialog;

	DialogResizeListener(AbstractSignatureDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		AbstractSignatureDialog.handleResize(dialog, e);
	}
}
