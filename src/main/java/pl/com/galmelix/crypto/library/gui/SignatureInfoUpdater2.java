package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.common.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoUpdater2
    implements Runnable
{

    SignatureInfoUpdater2(SignatureDialog signatureview2, int i)
    {
        owner = signatureview2;
        index = i;
    }

    @Override
    public void run()
    {
        int flag = AbstractSignatureDialog.getStateFlag();
        JLabel jlabel1;
        try
        {
            jlabel1 = owner.elementsPanel.getElements()[index].getLabel();
            jlabel1.setFont(jlabel1.getFont().deriveFont(Font.BOLD));
            jlabel1.setText(jlabel1.getText());
            jlabel1.revalidate();
        }
        catch(Exception exception1) { }
        owner.elementsPanel.repaint();
        String s3 = decodedStrings[8];
        if (flag == 0)
        {
            // With the state flag cleared only the plain status text is shown
            owner.setProgressText(owner.errorText);
            return;
        }
        if (owner.signature != null)
        {
            if (index == ActionCodes.SUBJECT)
            {
                s3 = s3 + decodedStrings[1] + owner.signature.getCertificateSubject();
            } else
            if (index == ActionCodes.DATA_FILE)
            {
                if (owner.signature.getSignatureBuffer() != null)
                {
                    s3 = s3 + decodedStrings[0];
                } else
                {
                    String s1 = owner.signature.getSignatureFile().getPath();
                    if (s1.startsWith(""))
                        s1 = s1.substring(1, s1.length());
                    s3 = s3 + decodedStrings[2] + s1;
                }
            } else
            if (index == ActionCodes.SIGNATURE_FILE)
            {
                if (owner.signature.getSignatureBuffer() != null)
                {
                    s3 = s3 + decodedStrings[9];
                } else
                {
                    String s = owner.signature.getSignatureFile().getPath();
                    if (s.startsWith(""))
                        s = s.substring(1, s.length());
                    s3 = s3 + decodedStrings[10] + s;
                }
            } else
            if (index == ActionCodes.TIMESTAMP)
            {
                TimeStampWrapper timestampwrapper = owner.signature.getSignatureTimeStamp();
                if (timestampwrapper != null)
                    s3 = s3 + decodedStrings[12] + TimeFormatter.format(timestampwrapper.getTimeStampTime());
            } else
            if (index == ActionCodes.DETAILS)
            {
                s3 = s3 + decodedStrings[11] + owner.signature.getSignatureFile();
            }
        } else
        if (owner.errorText != null)
        {
            if (index == ActionCodes.STATUS)
            {
                if (owner.errorText.length() == 0)
                    s3 = s3 + decodedStrings[6];
                else
                    s3 = s3 + decodedStrings[7] + owner.errorText;
            } else
            if (index == ActionCodes.SIGNATURE_FILE)
            {
                if (owner.errorText.length() == 0)
                    s3 = s3 + decodedStrings[5];
                else
                    s3 = s3 + decodedStrings[13] + owner.errorText;
            } else
            if (index == ActionCodes.DETAILS)
            {
                s3 = s3 + decodedStrings[3] + owner.errorDetails;
            }
        }
        s3 = s3 + decodedStrings[4];
        owner.setProgressText(s3);
    }

    final SignatureDialog owner;
    final int index;

	private static final String[] decodedStrings;

	// Decodes the message fragments: two groups of length-prefixed segments, each with its own XOR key
	static {
		String[] strArray = new String[14];
		int strArrayIdx = 0;
		String valStr = "";
		int valStrLen = valStr.length();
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
		java.util.Arrays.fill(strArray, strArrayIdx, strArray.length, "");
		decodedStrings = strArray;
	}

}
