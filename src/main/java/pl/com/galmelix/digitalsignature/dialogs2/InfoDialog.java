package pl.com.galmelix.digitalsignature.dialogs2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

public class InfoDialog extends BaseDialog {
    private static final long serialVersionUID = 3036101121016946736L;
    private JButton okButton;
    private JPanel buttonPanel;
    private JLabel iconLabel;
    private JLabel messageLabel;

    private static int mode;
    private static final String[] strings;

    // Decodes the packed string table, which is stored in two parts.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setMode(118);
        int segmentLength = '\u0002';
        int offset = -1;
        int key = 118;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 'K';
            offset = -1;
            key = 51;
            secondPart = true;
        }
        java.util.Arrays.fill(decoded, count, decoded.length, "");
        strings = decoded;
    }

    /** Creates new form InfoDialog */
    InfoDialog(JDialog parent, boolean modal, String title, String message) {
        super(parent, modal);
        initComponents();
        int currentMode = getMode();
        centerOn(parent);
        setTitle(title);
        messageLabel.setText(message);

        if (!canShow()) {
            setMode(currentMode + 1);
        }
    }

    InfoDialog(JFrame parent, boolean modal, String title, String message) {
        super(parent, modal);
        int flag = computeFlag();
        initComponents();
        centerOn(parent);
        setTitle(title);
        messageLabel.setText(message);

        if (flag != 0) {
            setSuppressed(!isSuppressed());
        }
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        messageLabel = new JLabel();
        iconLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        okButton.setText(MessageManager.getMessage(strings[0]));
        okButton.setMaximumSize(new Dimension(85, 23));
        okButton.setMinimumSize(new Dimension(85, 23));
        okButton.setPreferredSize(new Dimension(85, 23));
        okButton.addActionListener(new OkButtonListener(this));

        buttonPanel.add(okButton);

        messageLabel.setFont(new Font(strings[1], Font.PLAIN, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(strings[3]);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[2])));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                .add(iconLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
                                        .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(messageLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                                        .add(iconLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        pack();
    }

    private void onOkClicked(ActionEvent e) {
        dispose();
    }

    static void handleOkClicked(InfoDialog dialog, ActionEvent event) {
        dialog.onOkClicked(event);
    }

    public static void setMode(int mode) {
        InfoDialog.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int computeFlag() {
        int flag;
        if (getMode() == 0) {
            flag = 26;
        } else {
            flag = 0;
        }
        return flag;
    }
}
