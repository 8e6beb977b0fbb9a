/*
 * Draws list cells for KeyCertInfo values as a subject summary with an icon for the certificate
 * type, on top of the default label look.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;

/**
 * Komórka listy kluczy: opis klucza i ikona rodzaju certyfikatu.
 */
class KeyCertRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Other values, including null, keep the text that super set, so a list that holds other
		// kinds of values still renders.
		if (value instanceof KeyCertInfo) {
			KeyCertInfo key = (KeyCertInfo) value;
			label.setText(CertificateDisplay.getSubjectSummary(key));
			label.setIcon(CertificateDisplay.getTypeIcon(key.getCertificateType()));
		}
		return label;
	}
}
