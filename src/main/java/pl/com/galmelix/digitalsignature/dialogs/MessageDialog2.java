package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class MessageDialog2 extends BaseDialog
{
	private static final long serialVersionUID = -8817593298873915269L;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JScrollPane textScroll;
	private JTextArea messageArea;
	
	/** Creates new form MessageDialog2 */
	public MessageDialog2(JDialog parent, boolean modal, String message)
	{
		super(parent, modal);
		initComponents();
		bindEscapeKey();
		centerOn(parent);
		this.messageArea.setText(message);
	}

	public MessageDialog2(JDialog parent, boolean modal, String title, String message)
	{
		this(parent, modal, message);
		setTitle(title);
	}

	private void initComponents()
	{
		this.textScroll = new JScrollPane();
		this.messageArea = new JTextArea();
		this.buttonPanel = new JPanel();
		this.closeButton = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage(strings[0]));
		setResizable(false);

		this.messageArea.setEditable(false);
		this.textScroll.setViewportView(this.messageArea);

		this.closeButton.setText(MessageManager.getMessage(strings[1]));
		this.closeButton.setPreferredSize(new Dimension(80, 23));
		this.closeButton.addActionListener(new MessageCloseListener(this));
		this.buttonPanel.add(this.closeButton);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.textScroll, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE).add(GroupLayout.LEADING, this.buttonPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)).addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap()
				.add(this.textScroll, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		pack();
	}

	private void onClose(ActionEvent evt)
	{
		dispose();
	}

	// Entry point used by the close button's listener class
	static void handleClose(MessageDialog2 dialog, ActionEvent event)
	{
		dialog.onClose(event);
	}

	private static final String[] strings;

	private static final int stringsDecodingSeed = 54;

	// Decodes the string table: each chunk is XORed with a seed and a key cycling over seven values,
	// and the character after a chunk gives the length of the next one.
	static {
		strings = new String[2];
		int stringArrayIndex = 0;
		String stringsType = "";
		int stringsLen = stringsType.length();
		char block = '\u0006';
		int len = -1;
		while (stringsLen > 0) {
			len++;
			char[] chars1 = stringsType.substring(len, len + block).toCharArray();
			int i = 0;
			do {
				int charDecodingKey;
				switch (i % 7) {
					case 0:
						charDecodingKey = 86;
						break;
					case 1:
						charDecodingKey = 7;
						break;
					case 2:
						charDecodingKey = 92;
						break;
					case 3:
						charDecodingKey = 32;
						break;
					case 4:
						charDecodingKey = 17;
						break;
					case 5:
						charDecodingKey = 36;
						break;
					default:
						charDecodingKey = 17;
				}
				chars1[i] = (char) (chars1[i] ^ (stringsDecodingSeed ^ charDecodingKey));
				i++;
			} while (i < chars1.length);
			strings[(stringArrayIndex++)] = new String(chars1).intern();
			if ((len += block) < stringsLen) {
				block = stringsType.charAt(len);
			} else {
				break;
			}
		}
		java.util.Arrays.fill(strings, stringArrayIndex, strings.length, "");
	}
}
