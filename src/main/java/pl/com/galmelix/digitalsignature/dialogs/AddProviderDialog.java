/*
 * A dialog lets the user register an extra hardware crypto provider by giving a display name and a
 * library file path. The constructor builds four stacked rows and wires each button and the link
 * to small listener classes. Those listeners reach the dialog's private handlers through the
 * static access methods. On confirm, onOk builds a provider and a library entry from the two
 * fields and stores the library. If storing succeeds, it registers the provider and hands the
 * resulting provider list to a CertificateListDialog parent. All visible texts come from the keys
 * table, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.Settings;

/**
 * Modal-capable dialog whose listeners are separate classes, so its private handlers and fields
 * are exposed only through the package-level static methods further down.
 */
public class AddProviderDialog extends BaseDialog {
    /**
     * Read only by updateTitle, whose type value (1 or 2) chooses the window title.
     */
    private pl.com.galmelix.crypto.settings.ProviderSettings settings;
    /**
     * Holds the library file path that onOk turns into both a URI and a URL.
     */
    private JTextField sciezka;
    private JTextField nazwa;
    private JButton dodaj;
    private JButton anuluj, sprawdz;
    /**
     * Set and read only through setSelectedName and getSelectedName, which the check task is
     * expected to use.
     */
    private String selectedName;
    private JLabel link;

    /**
     * Each of the four panels is given a preferred height of 44 pixels and stacked top to bottom:
     * name row, link row, path row, button row. All four share one column that can stretch to the
     * widest panel.
     */
    public AddProviderDialog(JDialog parent, boolean modal, pl.com.galmelix.crypto.settings.ProviderSettings settings) {
        super(parent, modal);
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.settings = settings;
        updateTitle(settings);
        JPanel panel1 = new JPanel();
        ((FlowLayout)panel1.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel2 = new JPanel();
        ((FlowLayout)panel2.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel3 = new JPanel();
        ((FlowLayout)panel3.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel4 = new JPanel();
        GroupLayout jPanel1Layout = new GroupLayout(getContentPane());
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(panel4, GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panel3, GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panel2, GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panel1, GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(5, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(panel1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel2, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panel3, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel4, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(5, Short.MAX_VALUE))
        );
        // Read before any widgets exist and reused at the end of the constructor to set the
        // runtime mode.
        boolean designMode = KeySelectionDialog.isDesignMode();
        dodaj = new JButton(MessageManager.getMessage(keys[9]));
        dodaj.addActionListener(new OkListener(this));
        panel4.add(dodaj);
        anuluj = new JButton(MessageManager.getMessage(keys[3]));
        anuluj.addActionListener(new CancelListener(this));
        panel4.add(anuluj);
        panel2.add(new JLabel(MessageManager.getMessage(keys[6])));
        link = new JLabel(MessageManager.getMessage(keys[12]));
        link.setForeground(Color.BLUE.darker());
        link.setCursor(new Cursor(Cursor.HAND_CURSOR));
        link.addMouseListener(new LinkMouseListener(this));
        panel2.add(link);
        panel1.add(new JLabel(MessageManager.getMessage(keys[0])));
        nazwa = new JTextField();
        panel1.add(nazwa);
        nazwa.setColumns(60);
        sciezka = new JTextField();
        sciezka.setHorizontalAlignment(SwingConstants.LEFT);
        panel3.add(sciezka);
        sciezka.setColumns(70);
        sprawdz = new JButton(MessageManager.getMessage(keys[1]));
        sprawdz.addActionListener(new CheckListener(this));
        panel3.add(sprawdz);
        getContentPane().setLayout(jPanel1Layout);
        // Makes Enter in either text field trigger onOk.
        getRootPane().setDefaultButton(dodaj);
        // Must run after all components are added so the dialog sizes itself to them before being
        // centred on the parent.
        pack();
        bindEscapeKey();
        centerOn(parent);
        // The name field starts with a preset text from the table, so a user who never edits it
        // still passes the empty-name checks in onOk.
        nazwa.setText(keys[11]);
        // When canShow() reports false, the runtime mode is set to the opposite of the design-mode
        // flag read earlier.
        if (!canShow()) KeySelectionDialog.setRuntimeMode(!designMode);
    }

    private void closeDialog(ActionEvent e) {
        dispose();
    }
    /**
     * In design mode the dialog only closes. Otherwise an empty name is replaced with a default,
     * and an empty path closes the dialog without saving anything. The dialog is disposed on every
     * path, whether or not the library was stored.
     */
    private void onOk(ActionEvent e) {
        boolean designMode = KeySelectionDialog.isDesignMode();
        String str = nazwa.getText().trim();
        if (designMode) { dispose(); return; }
        // The replacement text is written back into the field, so the later checks and the library
        // name both see it.
        if (str.length()<1) nazwa.setText(keys[8]);
        str = sciezka.getText();
        if (str==null) { dispose(); return; }
        else if (sciezka.getText().isEmpty()) { dispose(); return; }
        if (nazwa.getText()==null) { dispose(); return; }
        if (nazwa.getText().isEmpty()) { dispose(); return; }
        List providersList = null;
        Settings set = Settings.getInstance();
        // With no Settings instance nothing is stored and the parent is not updated.
        if (set != null) {
            try {
                File file = new File(sciezka.getText());
                // The provider and the library are built from the same File, so the URI and the
                // URL point at one path.
                HardwareProvider provider = new HardwareProvider(keys[5], file.toURI());
                pl.com.galmelix.crypto.provider.ProviderLibrary library
                        = new pl.com.galmelix.crypto.provider.ProviderLibrary(nazwa.getText(), file.toURL());
                // The provider is registered and the list is fetched only when the store accepts
                // the library; otherwise providersList stays null.
                if (pl.com.galmelix.crypto.settings.ProviderConfigStore.addLibrary(library)) {
                    ProviderManager.addExtraProvider(provider);
                    providersList = pl.com.galmelix.crypto.settings.ProviderConfigStore.getProviders(library);
                }
            } catch (MalformedURLException ex) {
                // A path that cannot form a URL is only printed; providersList stays null, so the
                // parent is left untouched.
                ex.printStackTrace();
            }
            // The exact-class comparison means a subclass of CertificateListDialog as parent is
            // not updated.
            if (getParent().getClass().equals(CertificateListDialog.class) && providersList!=null)
                ((CertificateListDialog) getParent()).updateProviders(providersList);
        }
        dispose();
    }
    private void onCheck(ActionEvent e) {
        // Queues the check on the event thread, so it runs after the current button event has
        // finished.
        SwingUtilities.invokeLater(new CheckTask(this, this));
    }
    private void updateTitle(pl.com.galmelix.crypto.settings.ProviderSettings settings) {
        boolean designMode = KeySelectionDialog.isDesignMode();
        // In design mode, type 1 also ends with the keys[13] title because the second setTitle
        // replaces the first. So in design mode the title is always keys[13], and outside it any
        // type other than 1 or 2 also gets keys[13].
        if (!designMode && settings.getType() == 1) setTitle(MessageManager.getMessage(keys[2]));
        else if (!designMode && settings.getType() == 2) setTitle(MessageManager.getMessage(keys[4]));
        else if (designMode && settings.getType() == 1) {
            setTitle(MessageManager.getMessage(keys[4]));
            setTitle(MessageManager.getMessage(keys[13]));
        }
        else setTitle(MessageManager.getMessage(keys[13]));
    }
    /**
     * Returns the file name part of a path, cut at the first match of the keys[10] regex. Example
     * with "/" as separator: "/opt/lib/x.so" splits into "", "opt", "lib", "x.so", and the last
     * piece is then split.
     */
    private String extractName(String path) {
        // An empty property name gives no separator, and then the whole path is treated as the
        // file name.
        String separator = keys[7].length() == 0 ? null : System.getProperty(keys[7]);
        // Pattern.quote keeps a backslash separator from being read as a regex escape. A trailing
        // separator yields no empty last piece, because split drops trailing empty strings.
        String[] pathSplitted = separator == null ? new String[] {path} : path.split(Pattern.quote(separator));
        String fileName = pathSplitted[pathSplitted.length - 1];
        String[] afterExt = fileName.split(keys[10]);
        return afterExt[0];
    }

    /**
     * Package-level bridge so OkListener can call the private onOk.
     */
    static void accessOnOk(AddProviderDialog dialog, ActionEvent event) {
        dialog.onOk(event);
    }

    static void accessCloseDialog(AddProviderDialog dialog, ActionEvent event) {
        dialog.closeDialog(event);
    }

    static void accessOnCheck(AddProviderDialog dialog, ActionEvent event) {
        dialog.onCheck(event);
    }

    static String getSelectedName(AddProviderDialog dialog) {
        return dialog.selectedName;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    static String setSelectedName(AddProviderDialog dialog, String selectedName) {
        dialog.selectedName = selectedName;
        return selectedName;
    }

    static JTextField getPathField(AddProviderDialog dialog) {
        return dialog.sciezka;
    }

    static String accessExtractName(AddProviderDialog dialog, String path) {
        return dialog.extractName(path);
    }

    static JTextField getNameField(AddProviderDialog dialog) {
        return dialog.nazwa;
    }

    static {
        // decodes the string table used by this dialog
        String[] decoded = new String[14];
        // Number of table slots filled so far; slots not reached are filled afterwards.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first segment; each later segment's length is read from the character just
        // before it.
        int partLength = 20;
        int keyPosition = -1;
        int key = 60;
        boolean lastPart = false;
        // Runs at most two passes over two source strings and does nothing for a source of length
        // zero.
        while (encodedLength > 0) {
            keyPosition++;
            // keyPosition is advanced past the length character before the slice is taken, so each
            // slice holds only data characters.
            char[] chars = encoded.substring(keyPosition, keyPosition + partLength).toCharArray();
            int datumID = 0;
            do {
                int mask;
                // The mask cycles every 7 characters, and each character is XORed with the key
                // combined with that mask.
                switch (datumID % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[datumID] = (char) (chars[datumID] ^ (key ^ mask));
                datumID++;
            } while (datumID < chars.length);
            // Interned so equal table texts share one String instance.
            decoded[count++] = new String(chars).intern();
            keyPosition += partLength;
            // Reads the next segment's length from the character after the slice just processed.
            if (keyPosition < encodedLength) {
                partLength = encoded.charAt(keyPosition);
                continue;
            }
            // After the second source is used up, decoding stops.
            if (lastPart) {
                break;
            }
            // Switches to the second source string with its own first length and key.
            encoded = "";
            encodedLength = encoded.length();
            partLength = 26;
            keyPosition = -1;
            key = 103;
            lastPart = true;
        }
        // Slots left unfilled get "", so no table entry is null.
        java.util.Arrays.fill(decoded, count, decoded.length, "");
        keys = decoded;
    }
    /**
     * Read by every method above by fixed index (0 to 13); assigned once in the static
     * initializer.
     */
    private static final String[] keys;
}
