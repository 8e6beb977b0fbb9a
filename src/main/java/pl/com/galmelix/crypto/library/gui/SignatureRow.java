/*
 * One step line: an icon label, empty at first, followed by the step text and laid out
 * left-aligned. Both labels are exposed so that callers can set the result icon and the font.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wiersz kroku operacji: ikona wyniku i opis kroku.
 */
public class SignatureRow extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel iconLabel = new JLabel();
	private final JLabel label;

	public SignatureRow(String text)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		setOpaque(false);
		label = new JLabel(text);
		add(iconLabel);
		add(label);
	}

	public JLabel getIconLabel()
	{
		return iconLabel;
	}

	public JLabel getLabel()
	{
		return label;
	}
}
