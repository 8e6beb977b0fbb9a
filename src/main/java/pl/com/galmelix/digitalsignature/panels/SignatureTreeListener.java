/*
 * Hands each change of the tree selection, including clearing it, to
 * SignaturePanel.handleTreeSelection along with the panel it was built for.
 */
package pl.com.galmelix.digitalsignature.panels;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class SignatureTreeListener implements TreeSelectionListener {
    final SignaturePanel panel;

    SignatureTreeListener(SignaturePanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        SignaturePanel.handleTreeSelection(panel, e);
    }
}
