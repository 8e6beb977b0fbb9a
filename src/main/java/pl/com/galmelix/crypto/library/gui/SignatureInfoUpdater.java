/*
 * Highlights the signature row at a given index of a SignatureDialog and reports its result: run()
 * bolds the row's label, shows that row alone in the dialog's result panel, then builds a status
 * message and passes it to setProgressText. The message is put together from the texts table and
 * from the dialog's signature, errorText and errorDetails fields. texts is filled once when the
 * class loads, cut into fragments the same way as in InfoFrame, but it has 18 slots and each block
 * has its own first-fragment length. Some slots are keys passed to MessageManager.getMessage and
 * others are appended as they are.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.constants.ActionCodes;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

/**
 * Runnable
 * @see java.lang.Runnable
 */
class SignatureInfoUpdater implements Runnable
{
    /** Indeks*/
	final int index;
	/** Właściciel*/
	final SignatureDialog owner;
	/** Tekst*/
	private static final String [] texts;
	
	static { String[] buf = new String[18];
    int strIdx = 0;
    // dwa zakodowane bloki, każdy to ciąg fragmentów poprzedzonych swoją długością
    String[] blocks = { "", "" };
    int[] seeds = { 89, 107 };
    // Unlike InfoFrame, the length of the first fragment depends on the block: 19 for the first
    // block and 16 for the second.
    char[] firstKeys = { 19, 16 };
    for (int block = 0; block < blocks.length; block++) {
    String string = blocks[block];
    int strLen = string.length();
    char strKey = firstKeys[block];
    int strPos = -1;
    while (strLen > 0) {
    strPos++;
    buf[strIdx] = decode(string.substring(strPos, (strPos+strKey)), seeds[block]); strIdx++;
    strPos = strPos + strKey;
    if (strPos >= strLen) break;
    strKey = string.charAt(strPos);
    }
    }
    // Unfilled slots become empty strings, so the concatenations in run() never append "null" from
    // this table.
    java.util.Arrays.fill(buf, strIdx, buf.length, "");
    texts = buf;
}
private static String decode(String string, int seed) {
    char[] chars = string.toCharArray();
    int len = chars.length;
    int i = 0;
    boolean check = true;
    while (true) {
    if (check && len <= i) break;
    int mask = 0;
    switch (i % 7) {
    case 0: mask = 12; break;
    case 1: mask = 62; break;
    case 2: mask = 49; break;
    case 3: mask = 106; break;
    case 4: mask = 97; break;
    case 5: mask = 90; break;
    default: mask = 114; break;
    }
    chars[i] = (char) (chars[i]^(seed^mask));
    i++;
    check = true;
    }
    return new String(chars).intern();
}

	/**
	 * Usuwa pierwszy znak ścieżki, gdy zaczyna się ona od prefiksu
	 * @param path ścieżka
	 * @return ścieżka bez prefiksu
	 */
	private static String path(String path)
	{
		if (path.startsWith(""))
			path = path.substring(1, path.length());
		return path;
	}
	
	/**
	 * Konstruktor
	 * @param view widok informacji o podpisie
	 * @param idx indeks podpisu
	 */
	SignatureInfoUpdater(SignatureDialog view, int idx)
    {
        owner = view;
        index = idx;
    }

	/**
	 * Metoda run
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
    {
		String message = texts[10];
		SignatureRow sr = owner.elementsPanel.getElements()[index];
        JLabel rowLabel = sr.getLabel();
		Font labelFont = rowLabel.getFont().deriveFont(Font.BOLD); // pogrubiamy czcionkę
        rowLabel.setFont(labelFont);
        rowLabel.setText(rowLabel.getText());
        rowLabel.revalidate();
        // The result panel is cleared first so that it shows only the row for this index.
        SignatureDialog.getResultPanel(owner).removeAll();
        SignatureDialog.getResultPanel(owner).add(owner.elementsPanel.getElements()[index]);
        SignatureDialog.getResultPanel(owner).repaint();
        owner.elementsPanel.repaint();

		// A non-null signature takes priority; the error fields are examined only when signature
		// is null. An index that matches no branch leaves only texts[10] and texts[16] in the
		// message.
		if (owner.signature != null)
    	{
    		if (index==ActionCodes.SUBJECT)
    		{
    			message += MessageManager.getMessage(texts[12]) + texts[4]+ 
    				owner.signature.getCertificateSubject();
    		}
    		else if (index==ActionCodes.SIGNATURE_BUFFER)
    		{
  				// The conditional operator binds more loosely than +, so the file path is appended
  				// only when the signature buffer is null; a non-null buffer yields just the
  				// texts[7] message.
  				message += owner.signature.getSignatureBuffer() != null?
  						MessageManager.getMessage(texts[7]):
  						MessageManager.getMessage(texts[3])
  						+ texts[17] + path(owner.signature.getSignatureFile().getPath());
    		}
    		else if (index==ActionCodes.SIGNATURE_FILE) 
			{
    			message += owner.signature.getSignatureBuffer() != null?
    					MessageManager.getMessage(texts[1]):
    					MessageManager.getMessage(texts[11])
    					+ texts[5] + path(owner.signature.getSignatureFile().getPath());
			}
			else if (index==ActionCodes.TIMESTAMP)
			{
				TimeStampWrapper stamp = owner.signature.getSignatureTimeStamp();
				// With no timestamp, nothing is added to the message for this index.
				if (stamp != null)
					message += texts[13] + TimeFormatter.format(stamp.getTimeStampTime());
			}
			else if (index==ActionCodes.DEFAULT)
			{
				message += MessageManager.getMessage(texts[8]) + texts[14] + 
					owner.signature.getSignatureFile();
			}
    	}
		else if (owner.errorText != null)
    	{
	    	if (index==ActionCodes.DATA)
	    	{
	    		// An empty errorText selects a message with no detail; otherwise the error text
	    		// follows texts[5].
	    		message += owner.errorText.length() == 0?
	    				MessageManager.getMessage(texts[2]):
	    				MessageManager.getMessage(texts[6]) + 
	    					texts[5] + owner.errorText;
	    	}
	    	else if (index==ActionCodes.SIGNATURE_FILE) 
	  		{
    			message += owner.errorText.length() == 0?
    					MessageManager.getMessage(texts[0]):
    					MessageManager.getMessage(texts[15])
    					+ texts[5] + owner.errorText;
	  		}
	    	else if (index==ActionCodes.DEFAULT)
	    	{
	    		// errorDetails is appended as it is, even when it is null.
	    		message += MessageManager.getMessage(texts[9]) + 
	    			texts[5] + owner.errorDetails;
	    	}
    	}
		// texts[16] ends every message, including the case where no branch added anything.
		message += texts[16];
 		owner.setProgressText(message);
    }
}
