/*
 * Forwards the OK button's action event to InfoDialog.handleOkClicked, along with the dialog it
 * belongs to.
 */
package pl.com.galmelix.digitalsignature.dialogs2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final InfoDialog dialog;

    OkButtonListener(InfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        InfoDialog.handleOkClicked(dialog, e);
    }
}
