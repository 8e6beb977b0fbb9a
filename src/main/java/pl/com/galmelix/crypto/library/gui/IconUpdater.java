/*
 * Marks the signature row at a given index of a SignatureDialog as finished: run() puts the icon
 * loaded from iconPath on the row, sets its label back to a plain font, repaints the elements
 * panel and clears the dialog's progress text.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

/**
* Runnable
*/
class IconUpdater implements Runnable
{

 /** Ścieżka do ikony */
 private static final String iconPath;static { char[] chars = "".toCharArray();
 int len = chars.length;
 int seed = 5;
 int i = 0;
 boolean check = true;
 while (true) {
 if (check && len <= i) break;
 int mask = 0;
 switch (i % 7) {
 case 0: mask = 55; break;
 case 1: mask = 26; break;
 case 2: mask = 14; break;
 case 3: mask = 37; break;
 case 4: mask = 52; break;
 case 5: mask = 123; break;
 default: mask = 42; break;
 }
 // Each character is XOR-ed with seed ^ mask, and the mask is chosen by i % 7, so position 9 uses
 // the third case; running the same step twice gives back the input.
 chars[i] = (char) (chars[i]^(seed^mask));
 i++;
 check = true;
 }
 iconPath = new String(chars).intern();
}
 
/** Właściciel */
final SignatureDialog owner;
 /** Index */
final int index;

/**
 * Konstruktor
 * @param view widok podpisu
 * @param idx index podpisu
 */
IconUpdater(SignatureDialog view, int idx)
{
    owner = view;
    index = idx;
}

/**
 * Metoda do reprezentowania ikony
 * @see java.lang.Runnable#run()
 */
@Override
public void run()
{
	// idx must be a valid position in the elements array, or this throws
	// ArrayIndexOutOfBoundsException.
	SignatureRow sr = owner.elementsPanel.getElements()[index];
	// The plain font set below reverses the bold font that SignatureInfoUpdater puts on the same
	// label.
	sr.getIconLabel().setIcon(new ImageIcon(ResourceLoader.getResource(iconPath)));
	JLabel rowLabel = sr.getLabel();
	Font labelFont = rowLabel.getFont().deriveFont(Font.PLAIN);
    rowLabel.setFont(labelFont);
    rowLabel.setText(rowLabel.getText());
    rowLabel.revalidate();
    owner.elementsPanel.repaint();
    owner.setProgressText("");
}

}
