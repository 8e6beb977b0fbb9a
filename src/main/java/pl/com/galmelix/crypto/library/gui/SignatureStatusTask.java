package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.elements.ActionCodes;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureStatusTask implements Runnable {
	private static final String[] TEXTS;

	final SignatureDialog dialog;
	final int signElementIndex;

	// Decodes the text table from its two encoded sources
	static {
		String[] decoded = new String[22];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = '\u001b';
		int key = 92;
		boolean secondSource = false;
		int position = -1;
		while (sourceLength > 0) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 18;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			secondSource = true;
			source = "";
			sourceLength = source.length();
			chunkLength = '\u000b';
			key = 19;
			position = -1;
		}
		java.util.Arrays.fill(decoded, count, decoded.length, "");
		TEXTS = decoded;
	}

	SignatureStatusTask(SignatureDialog dialog, int signElementIndex) {
		this.dialog = dialog;
		this.signElementIndex = signElementIndex;
	}

	@Override
	public void run() {
		JLabel label = this.dialog.elementsPanel.getElements()[this.signElementIndex].getLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		int flag = AbstractSignatureDialog.getSelectionFlag();
		label.revalidate();
		SignatureDialog.getResultPanel(this.dialog).removeAll();
		SignatureDialog.getResultPanel(this.dialog).add(this.dialog.elementsPanel.getElements()[this.signElementIndex]);
		SignatureDialog.getResultPanel(this.dialog).repaint();
		this.dialog.elementsPanel.repaint();
		String status = TEXTS[18];
		if (flag != 0) {
			this.dialog.setProgressText(this.dialog.errorText);
			return;
		}

		if (this.dialog.signature != null) {
			if (this.signElementIndex == ActionCodes.CERTIFICATE) {
				status = status + MessageManager.getMessage(TEXTS[0]) + TEXTS[14] + this.dialog.signature.getCertificateSubject();
			} else if (this.signElementIndex == ActionCodes.SAVE_SIGNATURE) {
				if (this.dialog.signature.getSignatureBuffer() != null) {
					status = status + MessageManager.getMessage(TEXTS[8]);
				} else {
					String path = this.dialog.signature.getSignatureFile().getPath();
					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}
					status = status + MessageManager.getMessage(TEXTS[10]) + TEXTS[19] + path;
				}
			} else if (this.signElementIndex == ActionCodes.SAVE_DATA) {
				if (this.dialog.signature.getSignatureBuffer() != null) {
					status = status + MessageManager.getMessage(TEXTS[2]);
				} else {
					String path = this.dialog.signature.getSignatureFile().getPath();
					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}
					status = status + MessageManager.getMessage(TEXTS[17]) + TEXTS[4] + path;
				}
			} else if (this.signElementIndex == ActionCodes.TIMESTAMP) {
				TimeStampWrapper signatureTimeStamp = this.dialog.signature.getSignatureTimeStamp();
				if (signatureTimeStamp != null) {
					status = status + TEXTS[1] + TimeFormatter.format(signatureTimeStamp.getTimeStampTime());
				}
			} else if (this.signElementIndex == ActionCodes.FINISH) {
				status = status + MessageManager.getMessage(TEXTS[15]) + TEXTS[12] + this.dialog.signature.getSignatureFile();
			}
		} else if (this.dialog.errorText != null) {
			if (this.signElementIndex == ActionCodes.VERIFY) {
				if (this.dialog.listener != null) {
					this.dialog.listener.onError();
				}
				if (this.dialog.errorText.length() == 0) {
					status = status + MessageManager.getMessage(TEXTS[7]);
				} else {
					status = status + MessageManager.getMessage(TEXTS[20]) + TEXTS[4] + this.dialog.errorText;
				}
			} else if (this.signElementIndex == ActionCodes.PREPARE_DATA) {
				if (this.dialog.errorText.length() == 0) {
					status = status + MessageManager.getMessage(TEXTS[5]);
				} else {
					status = status + MessageManager.getMessage(TEXTS[6]) + TEXTS[4] + this.dialog.errorText;
				}
			} else if (this.signElementIndex == ActionCodes.PROCESS_DATA) {
				if (this.dialog.errorText.length() == 0) {
					status = status + MessageManager.getMessage(TEXTS[21]);
				} else {
					status = status + MessageManager.getMessage(TEXTS[9]) + TEXTS[4] + this.dialog.errorText;
				}
			} else if (this.signElementIndex == ActionCodes.SAVE_DATA) {
				if (this.dialog.errorText.length() == 0) {
					status = status + MessageManager.getMessage(TEXTS[13]);
				} else {
					status = status + MessageManager.getMessage(TEXTS[16]) + TEXTS[4] + this.dialog.errorText;
				}
			} else if (this.signElementIndex == ActionCodes.FINISH) {
				status = status + MessageManager.getMessage(TEXTS[11]) + TEXTS[4] + this.dialog.errorDetails;
			}
		}

		status = status + TEXTS[3];
		this.dialog.setProgressText(status);
	}
}
