/*
 * Static helpers build modal message, info and password dialogs from an owner window, a title and
 * a text, so callers never call the dialog constructors themselves. Two lookup keys come from a
 * table decoded once at class load, and the resource-based dialog uses them for its title and
 * message. Every factory method returns its dialog unshown, so the caller must make it visible.
 * The exception is showCertificateDetails, which renders the key's certificate as HTML and
 * displays it at once.
 */
package pl.com.galmelix.digitalsignature.dialogs2;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.MessageDialog2;
import pl.com.galmelix.digitalsignature.dialogs.PasswordDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Utilities for common dialogs
 */
public class DialogFactory {
    /**
     * Lookup keys used by createResourceDialog: index 0 supplies the title and index 1 supplies
     * the message.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        // Each segment of packed is XORed character by character with 1 XOR one of seven masks,
        // chosen by pos % 7. For example, pos 8 gives 8 % 7 = 1, so the mask is 99 and the XOR
        // value is 1 ^ 99 = 98. After a segment, the character at the new offset gives the next
        // segment's length, and the offset++ at the top of the loop skips over it.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u001b';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (1 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(offset);
        }
        // Slots that no segment filled become "", so indexing strings never yields null.
        java.util.Arrays.fill(decoded, count, decoded.length, "");
        strings = decoded;
    }

    /**
     * The constructor is private because the class has only static factory methods.
     */
    private DialogFactory() {
    }

    public static MessageDialog2 createDialog(String title, String message) {
        return new MessageDialog2(null, true, title, message);
    }

    public static MessageDialog2 createOwnedDialog(JDialog owner, String title, String message) {
        return new MessageDialog2(owner, true, title, message);
    }

    public static MessageDialog2 createResourceDialog(JDialog owner) {
        // Both texts are resolved through ResourceManager with this class as context, so the
        // dialog's wording depends on the resources, not on the caller.
        String title = ResourceManager.getString(DialogFactory.class, strings[0]);
        String message = ResourceManager.getString(DialogFactory.class, strings[1]);
        return new MessageDialog2(owner, true, title, message);
    }


    public static InfoDialog createInfoDialog(JDialog owner, String title, String message) {
        return new InfoDialog(owner, true, title, message);
    }

    public static InfoDialog createInfoDialogForFrame(JFrame owner, String title, String message) {
        return new InfoDialog(owner, true, title, message);
    }

    public static PasswordDialog createPasswordDialog(JDialog owner, KeyCertInfo key, String title, String message,
                                                      boolean confirm, boolean showKey) {
        return new PasswordDialog(owner, key, title, message, confirm, showKey);
    }

    /**
     * The title is the key's basic subject. The body is the certificate info rendered to HTML.
     * Because the dialog is modal, setVisible blocks until the user disposes it with OK.
     */
    public static void showCertificateDetails(JDialog owner, KeyCertInfo key) {
        InfoDialog dialog = new InfoDialog(owner, true, key.getBasicSubject(),
                CertificateDisplay.getInfoHtml(CertificateDisplay.toCertificateInfo(key)));
        dialog.setVisible(true);
    }

}
