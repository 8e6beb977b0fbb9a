/*
 * Shows the signing provider list in a scrolling list, with one button to add a library and one to
 * close the window. The list is filled from the providers passed in and can be refilled later
 * through updateProviders. The add button opens a modal AddProviderDialog built on a fresh signing
 * setting. The close button is the default button, so Enter disposes the window.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.crypto.settings.Settings;

/**
 * Lista dostawców PKCS#11 z ustawień; przycisk "+" otwiera AddProviderDialog, który po dodaniu
 * biblioteki odświeża tę listę (updateProviders).
 */
public class CertificateListDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;
	private final JList providerList = new JList();

	public CertificateListDialog(JDialog owner, boolean modal, List<ProviderInfo> providers) {
		super(owner, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The list is filled before it goes into the scroll pane, so providers must not be null
		// here.
		updateProviders(providers);
		JScrollPane scroll = new JScrollPane(providerList);
		scroll.setPreferredSize(new Dimension(480, 160));
		JButton addButton = new JButton("+");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAdd();
			}
		});
		JButton closeButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(addButton);
		buttons.add(closeButton);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(closeButton);
		bindEscapeKey();
		pack();
		centerOn(owner);
	}

	private void onAdd() {
		// The dialog is modal, and it is disposed as soon as setVisible returns. Its resources are
		// freed whichever way the user left it.
		AddProviderDialog dlg = new AddProviderDialog(this, true, Settings.getInstance().getSigning().getProviders());
		dlg.setVisible(true);
		dlg.dispose();
	}

	public void updateProviders(List<ProviderInfo> providers) {
		// The whole content is replaced with an array snapshot, so later changes to the passed
		// list do not show.
		providerList.setListData(providers.toArray());
	}
}
