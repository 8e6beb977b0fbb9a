/*
 * Bolds the label of one row of a SignatureDialog and then sets the dialog's progress text to a
 * message built for that row. The message is assembled from fixed fragments in decodedStrings plus
 * values from the dialog's signature or, when there is no signature, from its error text and
 * details. The row index chooses both which label is bolded and which branch adds content. When
 * the shared state flag is 0, the plain error text is shown and no message is built.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.common.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoUpdater2
    implements Runnable
{

    /**
     * The index is kept as given and is compared against ActionCodes constants in run, so it must
     * use the same numbering as the rows in elementsPanel.
     */
    SignatureInfoUpdater2(SignatureDialog view, int idx)
    {
        owner = view;
        index = idx;
    }

    @Override
    public void run()
    {
        // The flag is read first, but the label is bolded whether or not it is 0.
        int flag = AbstractSignatureDialog.getStateFlag();
        JLabel rowLabel;
        try
        {
            // Any exception here, such as an index outside the elements array, is swallowed, and
            // the panel is still repainted.
            rowLabel = owner.elementsPanel.getElements()[index].getLabel();
            rowLabel.setFont(rowLabel.getFont().deriveFont(Font.BOLD));
            rowLabel.setText(rowLabel.getText());
            rowLabel.revalidate();
        }
        catch(Exception e) { }
        owner.elementsPanel.repaint();
        // Every message starts with fragment 8 and is closed with fragment 4 before it is shown.
        String message = decodedStrings[8];
        if (flag == 0)
        {
            // With the state flag cleared only the plain status text is shown
            owner.setProgressText(owner.errorText);
            return;
        }
        // A present signature takes precedence over errorText; if neither is set, the message is
        // only the opening and closing fragments.
        if (owner.signature != null)
        {
            if (index == ActionCodes.SUBJECT)
            {
                message = message + decodedStrings[1] + owner.signature.getCertificateSubject();
            } else
            if (index == ActionCodes.DATA_FILE)
            {
                // When the signature is held in a buffer, a fixed fragment replaces the file path.
                if (owner.signature.getSignatureBuffer() != null)
                {
                    message = message + decodedStrings[0];
                } else
                {
                    // The first character of the path is dropped before the path is appended.
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith(""))
                        path = path.substring(1, path.length());
                    message = message + decodedStrings[2] + path;
                }
            } else
            if (index == ActionCodes.SIGNATURE_FILE)
            {
                if (owner.signature.getSignatureBuffer() != null)
                {
                    message = message + decodedStrings[9];
                } else
                {
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith(""))
                        path = path.substring(1, path.length());
                    message = message + decodedStrings[10] + path;
                }
            } else
            if (index == ActionCodes.TIMESTAMP)
            {
                TimeStampWrapper stamp = owner.signature.getSignatureTimeStamp();
                // Without a timestamp, nothing is added for this row.
                if (stamp != null)
                    message = message + decodedStrings[12] + TimeFormatter.format(stamp.getTimeStampTime());
            } else
            if (index == ActionCodes.DETAILS)
            {
                // The file object is appended through string concatenation, so its toString form
                // is shown.
                message = message + decodedStrings[11] + owner.signature.getSignatureFile();
            }
        } else
        if (owner.errorText != null)
        {
            if (index == ActionCodes.STATUS)
            {
                // An empty error text and a non-empty one select different fragments, and only the
                // non-empty text is appended.
                if (owner.errorText.length() == 0)
                    message = message + decodedStrings[6];
                else
                    message = message + decodedStrings[7] + owner.errorText;
            } else
            if (index == ActionCodes.SIGNATURE_FILE)
            {
                if (owner.errorText.length() == 0)
                    message = message + decodedStrings[5];
                else
                    message = message + decodedStrings[13] + owner.errorText;
            } else
            if (index == ActionCodes.DETAILS)
            {
                // A null errorDetails appears as the text null through concatenation.
                message = message + decodedStrings[3] + owner.errorDetails;
            }
        }
        message = message + decodedStrings[4];
        owner.setProgressText(message);
    }

    final SignatureDialog owner;
    final int index;

	/**
	 * Filled once by the static initializer below; run reads it only by fixed indices from 0 to
	 * 13.
	 */
	private static final String[] decodedStrings;

	// Decodes the message fragments: two groups of length-prefixed segments, each with its own XOR key
	static {
		String[] strArray = new String[14];
		int strArrayIdx = 0;
		String valStr = "";
		int valStrLen = valStr.length();
		// Only the first segment's length comes from this value; each later length is read from
		// the character just before that segment.
		int descLen = '#';
		int descIdx = -1;
		int xorKey = 76;
		boolean secondPart = false;
		while (valStrLen > 0) {
			descIdx++;
			String segStr = valStr.substring(descIdx, descIdx + descLen);
			char[] segChr = segStr.toCharArray();
			int segChrIdx = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is XORed with the group's key before
				// it is applied.
				switch (segChrIdx % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 51;
					break;
				}
				segChr[segChrIdx] = (char) (segChr[segChrIdx] ^ (xorKey ^ mask));
				segChrIdx++;
			} while (segChrIdx < segChr.length);
			strArray[strArrayIdx++] = new String(segChr).intern();
			descIdx += descLen;
			if (descIdx < valStrLen) {
				descLen = valStr.charAt(descIdx);
				continue;
			}
			// After the first group, decoding restarts on the second group with its own key and
			// first length; after the second group it stops.
			if (secondPart) {
				break;
			}
			valStr = "";
			valStrLen = valStr.length();
			descLen = '\u001d';
			descIdx = -1;
			xorKey = 88;
			secondPart = true;
		}
		// Slots that were not decoded are set to empty strings, so run never appends a null array
		// element.
		java.util.Arrays.fill(strArray, strArrayIdx, strArray.length, "");
		decodedStrings = strArray;
	}

}
