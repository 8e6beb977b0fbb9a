/*
 * Creates a new InfoFrame and makes it visible, once for each time it runs.
 */
package pl.com.galmelix.crypto.library.gui;

/**
 * Runnable - pokazuje nowe okno informacji
 */
class InfoFrameStarter implements Runnable
{
    /**
     * Metoda run
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        new InfoFrame().setVisible(true);
    }
}
