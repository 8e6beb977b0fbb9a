/*
 * Collects a password, optionally typed twice, in a modal dialog, and keeps it only when OK
 * succeeds. The fields are stacked in one column: an optional key summary, the message, the
 * password field and, when confirm is set, the repeat field. OK stores the password and disposes
 * the window. Cancel disposes the window without storing anything, so the password stays null.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;

/**
 * Pyta o hasło (PIN) klucza; getPassword() daje null, gdy użytkownik zrezygnował.
 */
public class PasswordDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JPasswordField confirmField = new JPasswordField(20);
	private final boolean confirm;
	/**
	 * Stays null until OK passes the check; this is how callers tell a cancel from an entry.
	 */
	private char[] password = null;

	/**
	 * @param confirm hasło trzeba wpisać dwa razy
	 * @param showKey pokazuje opis klucza nad polem hasła
	 */
	public PasswordDialog(JDialog owner, KeyCertInfo key, String title, String message, boolean confirm, boolean showKey) {
		super(owner, true, title);
		this.confirm = confirm;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// GridLayout(0, 1) allows any number of rows in a single column.
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// The key line is shown only when showKey is set and key is not null.
		if (showKey && key != null) {
			fields.add(new JLabel(CertificateDisplay.getSubjectSummary(key)));
		}
		fields.add(new JLabel(message));
		fields.add(passwordField);
		if (confirm) {
			fields.add(confirmField);
		}
		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onOk();
			}
		});
		JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		bindEscapeKey();
		pack();
		centerOn(owner);
	}

	private void onOk() {
		// On a mismatch, only the repeat field is cleared and given focus, and the dialog stays
		// open. Without confirm any input is accepted, and an empty entry gives an empty array,
		// not null.
		if (confirm && !Arrays.equals(passwordField.getPassword(), confirmField.getPassword())) {
			confirmField.setText("");
			confirmField.requestFocusInWindow();
			return;
		}
		password = passwordField.getPassword();
		dispose();
	}

	public char[] getPassword() {
		// Returns the stored array itself, so a caller that wipes it also wipes this field.
		return password;
	}
}
