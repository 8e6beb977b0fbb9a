package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.runtime.options.PlatformCheck;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.validation.CertificateValidator;

@SuppressWarnings("unchecked")
public class CertSelectDialog extends BaseDialog
{
	private static final long serialVersionUID = -6224563989579646516L;
	private int selectedIndex = -1;
	private KeyCertProvider keyProvider = null;
	private char[] password = null;
	private boolean passwordEntered = false;
	private KeyCertInfo selectedCert = null;
	private Logger logger = null;
	private boolean cancelled = false;
	JDialog dialog = null;
	
	/** Creates new form CertSelectDialog */
	public CertSelectDialog(JDialog parent, boolean modal, KeyCertProvider keyCertProvider, Logger logger)
	{
		super(parent, modal);
		this.dialog = parent;
		this.keyProvider = keyCertProvider;
		this.logger = logger;
		initComponents();
		certInfoLabel.setText(null);
		certIconLabel.setIcon(null);
		certIconLabel.setToolTipText(null);
		passwordIconLabel.setIcon(null);
		passwordIconLabel.setToolTipText(null);
		bindEscapeKey();
		centerOn(parent);
		
		KeyCertRenderer renderer = new KeyCertRenderer();
		this.certComboBox.setRenderer(renderer);
		for (KeyCertInfo key : keyCertProvider.getSigningKeys(true, null))
			this.certComboBox.addItem(key);
		this.getRootPane().setDefaultButton(this.okButton);
	}

	private static final String[] strings;

	private static final int stringsDecodingSeed = 87;

	private static final int stringsSecondDecodingSeed = 108;

	// Decodes the string table: each chunk is XORed with a seed and a key cycling over seven values,
	// and the character after a chunk gives the length of the next one.
	static {
		strings = new String[13];
		int stringArrayIndex = 0;
		String stringsType = "";
		int stringsLen = stringsType.length();
		char block = '\u0005';
		int len = -1;
		int decodingSeed = stringsDecodingSeed;
		boolean lastPart = false;
		while (stringsLen > 0) {
			len++;
			char[] chars1 = stringsType.substring(len, len + block).toCharArray();
			int i = 0;
			do {
				int charDecodingKey;
				switch (i % 7) {
					case 0:
						charDecodingKey = 57;
						break;
					case 1:
						charDecodingKey = 17;
						break;
					case 2:
						charDecodingKey = 18;
						break;
					case 3:
						charDecodingKey = 16;
						break;
					case 4:
						charDecodingKey = 118;
						break;
					case 5:
						charDecodingKey = 64;
						break;
					default:
						charDecodingKey = 21;
				}
				chars1[i] = (char) (chars1[i] ^ (decodingSeed ^ charDecodingKey));
				i++;
			} while (i < chars1.length);
			strings[(stringArrayIndex++)] = new String(chars1).intern();
			if ((len += block) < stringsLen) {
				block = stringsType.charAt(len);
			} else if (lastPart) {
				break;
			} else {
				// the second encoded part uses its own seed
				stringsType = "";
				stringsLen = stringsType.length();
				block = '\u0041';
				len = -1;
				decodingSeed = stringsSecondDecodingSeed;
				lastPart = true;
			}
		}
		java.util.Arrays.fill(strings, stringArrayIndex, strings.length, "");
	}

	private void initComponents()
	{
		this.certPanel = new JPanel();
		this.certComboBox = new JComboBox();
		this.certIconLabel = new JLabel();
		this.certInfoScroll = new JScrollPane();
		this.certInfoLabel = new JLabel();
		this.passwordPanel = new JPanel();
		this.passwordIconLabel = new JLabel();
		this.passwordField = new JPasswordField();
		this.confirmButton = new JButton();
		this.buttonPanel = new JPanel();
		this.okButton = new JButton();
		this.cancelButton = new JButton();
		this.spacerPanel = new JPanel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(strings[3]);
		setResizable(false);
		addWindowListener(new CertSelectWindowListener(this));

		this.certPanel.setBorder(BorderFactory.createTitledBorder(null, strings[2], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[7], Font.PLAIN, 11)));

		this.certComboBox.setFont(new Font(strings[0], Font.PLAIN, 11));
		this.certComboBox.addItemListener(new CertSelectItemListener(this));

		this.certIconLabel.setIcon(new ImageIcon(getClass().getResource(strings[5])));

		this.certInfoLabel.setFont(new Font(strings[0], Font.PLAIN, 11));
		this.certInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.certInfoScroll.setViewportView(this.certInfoLabel);

		GroupLayout certPanelLayout = new GroupLayout(this.certPanel);
		this.certPanel.setLayout(certPanelLayout);

		certPanelLayout.setHorizontalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().addContainerGap()
				.add(certPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, this.certInfoScroll).add(GroupLayout.TRAILING, this.certComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(certPanelLayout.createSequentialGroup().add(this.certIconLabel).add(0, 0, Short.MAX_VALUE)))
				.addContainerGap()));

		certPanelLayout.setVerticalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup()
				.add(this.certComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
				.add(this.certInfoScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.certIconLabel)));

		this.passwordPanel.setBorder(BorderFactory.createTitledBorder(null, strings[10], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[0], Font.PLAIN, 11)));

		this.passwordIconLabel.setIcon(new ImageIcon(getClass().getResource(strings[11])));

		this.passwordField.setText(strings[1]);

		this.confirmButton.setText(strings[6]);

		GroupLayout passwordPanelLayout = new GroupLayout(this.passwordPanel);
		this.passwordPanel.setLayout(passwordPanelLayout);

		passwordPanelLayout
				.setHorizontalGroup(passwordPanelLayout	.createParallelGroup(GroupLayout.LEADING).add(
						passwordPanelLayout.createSequentialGroup().add(
								passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
										.add(passwordPanelLayout.createSequentialGroup().addContainerGap().add(this.passwordIconLabel))
										.add(passwordPanelLayout.createSequentialGroup().add(247, 247, 247).add(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.add(passwordPanelLayout.createSequentialGroup().add(265, 265, 265).add(this.confirmButton)))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		passwordPanelLayout.setVerticalGroup(passwordPanelLayout.createParallelGroup(GroupLayout.LEADING).add(passwordPanelLayout.createSequentialGroup().add(19, 19, 19)
				.add(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.confirmButton).addPreferredGap(LayoutStyle.RELATED, 36, Short.MAX_VALUE).add(this.passwordIconLabel)));

		this.okButton.setFont(new Font(strings[0], Font.PLAIN, 11));
		this.okButton.setText(strings[9]);
		this.okButton.setEnabled(false);
		this.okButton.addActionListener(new CertSelectOkListener(this));
		this.buttonPanel.add(this.okButton);

		this.cancelButton.setFont(new Font(strings[0], Font.PLAIN, 11));
		this.cancelButton.setText(strings[4]);
		this.cancelButton.setPreferredSize(new Dimension(75, 23));
		this.cancelButton.addActionListener(new CertSelectCancelListener(this));
		this.buttonPanel.add(this.cancelButton);

		GroupLayout spacerPanelLayout = new GroupLayout(this.spacerPanel);
		this.spacerPanel.setLayout(spacerPanelLayout);

		spacerPanelLayout.setHorizontalGroup(spacerPanelLayout	.createParallelGroup(GroupLayout.LEADING).add(0, 624, Short.MAX_VALUE));

		spacerPanelLayout.setVerticalGroup(spacerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 51, Short.MAX_VALUE));

		GroupLayout mainPanelLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(mainPanelLayout);

		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup().addContainerGap()
				.add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.spacerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(GroupLayout.LEADING, this.passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap()));

		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING).add(mainPanelLayout.createSequentialGroup().addContainerGap()
				.add(this.spacerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
				.add(this.certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(75, Short.MAX_VALUE)));

		pack();
	}

	private void onWindowClose(WindowEvent evt)
	{
	}

	private void onCancel(ActionEvent evt)
	{
		this.cancelled = true;
		this.selectedCert = null;
		AuditLog.log(Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	private void onCertSelected(ItemEvent evt)
	{
		boolean runtime = KeySelectionDialog.getRuntimeMode();
		KeyCertInfo selectedKey = (KeyCertInfo) this.certComboBox.getSelectedItem();

		if (runtime)
		{
			if (selectedKey != null)
			{
				boolean mustEnterPassword = selectedKey.isLocked();
				if (runtime)
				{
					if (mustEnterPassword)
					{
						this.certIconLabel.setIcon(CertificateDisplay.getIcon(32));
						this.certInfoLabel.setText(CertificateDisplay.getCertificateHtml(selectedKey, 560));
						this.certIconLabel.setToolTipText(CertificateDisplay.getHeaderText());
						this.certIconLabel.setText("");
						if (runtime) {
							updateOkButton();
							return;
						}
					}
					this.certInfoLabel.setText(CertificateDisplay.getCertificateHtml(selectedKey, 560));
					this.certIconLabel.setIcon(CertificateDisplay.getTypeIcon(selectedKey.getCertificateType(), 32));
					mustEnterPassword = CertificateValidator.isValid(selectedKey);
				}
				checks:
				{
					if (runtime)
					{
						if (!mustEnterPassword) {
							this.certIconLabel.setHorizontalAlignment(JLabel.CENTER);
							this.certIconLabel.setForeground(Color.RED);
							this.certIconLabel.setText(MessageManager.getMessage(strings[12]));
							if (runtime) {
								break checks;
							}
						}
						mustEnterPassword = PlatformCheck.isTrustCheckEnabled();
					}
					if (runtime)
					{
						if (!mustEnterPassword)
						{
							this.certIconLabel.setText("");
							break checks;
						}
						if (!runtime)
						{
							this.certIconLabel.setText("");
							break checks;
						}
						mustEnterPassword = this.keyProvider.isTrusted(selectedKey);
					}
					if (mustEnterPassword)
					{
						this.certIconLabel.setText("");
					}
					else
					{
						this.certIconLabel.setHorizontalAlignment(JLabel.CENTER);
						this.certIconLabel.setForeground(Color.RED);
						this.certIconLabel.setText(MessageManager.getMessage(strings[8]));
						if (!runtime) {
							this.certIconLabel.setText("");
						}
					}
				}
				this.certIconLabel.setToolTipText(CertificateDisplay.getTypeTitle(selectedKey.getCertificateType()));
				if (!runtime)
				{
					this.certInfoLabel.setText(null);
					this.certIconLabel.setIcon(null);
					this.certIconLabel.setToolTipText(null);
				}
			}
			else
			{
				this.certInfoLabel.setText(null);
				this.certIconLabel.setIcon(null);
				this.certIconLabel.setToolTipText(null);
			}
		}
		else {
			this.certIconLabel.setToolTipText(null);
		}
		updateOkButton();
	}

	private void onOk(ActionEvent evt)
	{
		this.selectedCert = ((KeyCertInfo) this.certComboBox.getSelectedItem());
		dispose();
	}

	private void updateOkButton()
	{
		KeyCertInfo item = (KeyCertInfo) this.certComboBox.getSelectedItem();
		boolean enableButton = CertificateValidator.isValid(item) && (!PlatformCheck.isTrustCheckEnabled() || this.keyProvider.isTrusted(item));
		this.okButton.setEnabled(enableButton);
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}

	public KeyCertInfo getSelectedCert()
	{
		boolean designMode = KeySelectionDialog.isDesignMode();
		
		KeyCertInfo cert;
		if (designMode) {
			cert = this.selectedCert;
		} else {
			if (this.selectedCert == null) {
				return null;
			}
			cert = this.selectedCert;
			if (cert.getQualified() == null) {
				return null;
			}
			cert = this.selectedCert;
		}
		return cert;
	}

	// Entry points used by the listener classes
	static void handleWindowEvent(CertSelectDialog dialog, WindowEvent event)
	{
		dialog.onWindowClose(event);
	}

	static void handleCertSelected(CertSelectDialog dialog, ItemEvent event)
	{
		dialog.onCertSelected(event);
	}

	static void handleOk(CertSelectDialog dialog, ActionEvent event)
	{
		dialog.onOk(event);
	}

	static void handleCancel(CertSelectDialog dialog, ActionEvent event)
	{
		dialog.onCancel(event);
	}

	private JPanel buttonPanel;

	private JButton cancelButton;

	private JComboBox certComboBox;

	private JLabel certIconLabel;

	private JLabel certInfoLabel;

	private JPanel certPanel;

	private JScrollPane certInfoScroll;

	private JButton confirmButton;

	private JButton okButton;

	private JLabel passwordIconLabel;

	private JPanel passwordPanel;

	private JPanel spacerPanel;

	private JPasswordField passwordField;
}
