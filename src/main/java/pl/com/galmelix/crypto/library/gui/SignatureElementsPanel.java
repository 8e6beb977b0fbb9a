/*
 * Builds one SignatureRow per step code from elements.ActionCodes in a single-column grid. Callers
 * take the rows through getElements to mark or move them, and reset puts every row back in index
 * order with no icon and a plain font.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;

import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;

/**
 * Wiersze kroków operacji (indeks wiersza to stała z {@link ActionCodes}). Bieżący krok zadania
 * przenoszą do panelu wyniku okna; {@link #reset()} wstawia wszystkie z powrotem.
 */
public class SignatureElementsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by step code, so elements[ActionCodes.CERTIFICATE], index 3, is the row labelled
	 * "4.".
	 */
	private final SignatureRow[] elements = new SignatureRow[ActionCodes.COUNT];

	public SignatureElementsPanel()
	{
		super(new GridLayout(0, 1));
		setOpaque(false);
		for (int i = 0; i < elements.length; i++)
			elements[i] = new SignatureRow((i + 1) + ".");
		reset();
	}

	public SignatureRow[] getElements()
	{
		return elements;
	}

	/** Wiersze bez ikon i pogrubienia, wszystkie w panelu */
	public void reset()
	{
		removeAll();
		for (SignatureRow row : elements)
		{
			row.getIconLabel().setIcon(null);
			row.getLabel().setFont(row.getLabel().getFont().deriveFont(Font.PLAIN));
			add(row);
		}
		revalidate();
		repaint();
	}
}
