/*
 * Runnable that marks one signing step in the dialog as finished. It sets that step's icon from an
 * image loaded through ResourceLoader, returns the step's label to a plain font, repaints the
 * elements panel and clears the progress text. It then calls the dialog listener's onComplete,
 * depending on the reset flag from AbstractSignatureDialog.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ResultIconTask implements Runnable {
	/**
	 * Set once by the static initializer below and then reused for the icon on every run.
	 */
	private static final String iconResource;

	final SignatureDialog dialog;

	/**
	 * Position in the elements panel array that picks whose icon and label change.
	 */
	final int signElementIndex;

	ResultIconTask(SignatureDialog dialog, int signElementIndex) {
		this.dialog = dialog;
		this.signElementIndex = signElementIndex;
	}

	@Override
	public void run() {
		this.dialog.elementsPanel.getElements()[this.signElementIndex].getIconLabel().setIcon(new ImageIcon(ResourceLoader.loadImage(iconResource)));
		JLabel label = this.dialog.elementsPanel.getElements()[this.signElementIndex].getLabel();
		int flag = AbstractSignatureDialog.getResetFlag();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
		this.dialog.elementsPanel.repaint();
		this.dialog.setProgressText("");
		// A nonzero flag lets only the FINISH step, and only with a listener set, reach
		// onComplete. A zero flag calls it for every step.
		if (flag != 0) {
			if (this.signElementIndex != ActionCodes.FINISH) {
				return;
			}
			if (this.dialog.listener == null) {
				return;
			}
		}
		this.dialog.listener.onComplete();
	}

	// Decodes the icon resource name from its encoded form
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 20;
					break;
			}
			chars[index] = (char) (chars[index] ^ (96 ^ mask));
			index++;
		}
		iconResource = new String(chars).intern();
	}
}
