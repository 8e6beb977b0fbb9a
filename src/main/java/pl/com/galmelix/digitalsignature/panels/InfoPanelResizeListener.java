/*
 * Passes each resize of the watched component to SignaturePanel.handleResize with the panel given
 * at construction; moves and visibility changes are ignored.
 */
package pl.com.galmelix.digitalsignature.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InfoPanelResizeListener extends ComponentAdapter {
    final SignaturePanel panel;

    InfoPanelResizeListener(SignaturePanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        SignaturePanel.handleResize(panel, e);
    }
}
