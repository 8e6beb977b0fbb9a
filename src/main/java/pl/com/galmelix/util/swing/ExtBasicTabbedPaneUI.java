/*
 * A tabbed-pane look whose tab area takes zero width and height, so no tab strip shows and only
 * code such as setSelectedIndex changes the tab.
 */
package pl.com.galmelix.util.swing;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Zakładki bez paska kart: okno przełącza je samo (setSelectedIndex).
 */
public class ExtBasicTabbedPaneUI extends BasicTabbedPaneUI
{
	@Override
	protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount, int maxTabWidth)
	{
		return 0;
	}

	@Override
	protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight)
	{
		return 0;
	}
}
