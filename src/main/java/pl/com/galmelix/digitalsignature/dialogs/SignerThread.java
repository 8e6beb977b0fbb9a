/*
 * Background thread that loads signing keys for a KeySelectionDialog and keeps retrying while the
 * user asks for another attempt. It reports progress to the Swing event thread through task
 * objects. Errors are logged and shown through the dialog's log messages. The owner's
 * listeners-enabled flag does double duty: it is cleared at the start and then set to each
 * loadKeys result, so it also ends the loop once a load succeeds. When the loop ends, whatever the
 * outcome, the loading state is closed, the combos are refreshed and the sign button is enabled
 * again.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.StringUtil;

class SignerThread extends Thread {
	
	final KeySelectionDialog owner;
	
	/**
	 * Passed through to loadKeys on every attempt.
	 */
	boolean autoClose = false;
		
	public SignerThread(KeySelectionDialog owner, boolean autoClose) {
		this.owner = owner;
		this.autoClose = autoClose;
	}
	
	@Override
	public void run() {
		KeySelectionDialog.setListenersEnabled(owner, false);
		SwingUtilities.invokeLater(new LoadingStartTask(this));
		while (!KeySelectionDialog.isListenersEnabled(owner)) {
			// Queued before each load, so the UI marks every attempt, retries included.
			SwingUtilities.invokeLater(new LoadingAttemptTask(this));
			
			try {
				// loadKeys blocks on this worker thread, not the event thread. Its boolean result
				// becomes the loop condition.
				KeySelectionDialog.setListenersEnabled(owner, KeySelectionDialog.getKeyProvider(owner).loadKeys(autoClose));
				if (KeySelectionDialog.isListenersEnabled(owner)) {
					// With the flag now true, re-checking the loop condition ends the loop.
					continue;
				}
				try {
					// invokeAndWait returns only after LoadingFailedTask has run on the event
					// thread, so the retry prompt below is read after that task has finished.
					SwingUtilities.invokeAndWait(new LoadingFailedTask(this));
				}
				catch (Exception saie) {
					if (KeySelectionDialog.getLogger(owner) != null) {
						KeySelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[6]), saie);
					}
					break;
				}
				// Another attempt only when a retry was requested; otherwise the loop ends here.
				if (KeySelectionDialog.getRetryPrompt(owner).isRetryRequested()) {
					KeySelectionDialog.setRetryPrompt(owner, null);
				}
				else {
					break;
				}
			}
			catch (IOException ioe) {
				if (KeySelectionDialog.getLogger(owner) != null) {
					KeySelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[10]), ioe);
				}
				// If the message contains messageKeys[1], ignoring case, the more specific text is
				// shown with messageKeys[2] appended; otherwise the general load error is shown.
				// Any IOException ends the loop.
				String errorMessage = ioe.getMessage();
				if (!StringUtil.isEmpty(errorMessage) && (errorMessage.toUpperCase().indexOf(messageKeys[1].toUpperCase()) >= 0)) {
					KeySelectionDialog.dispatchLogMessage(owner, MessageManager.getMessage(messageKeys[9]) + messageKeys[2]);
				}
				else {
					KeySelectionDialog.dispatchLogMessage(owner, MessageManager.getMessage(messageKeys[8]));
				}
				break;
			}
			catch (UnsatisfiedLinkError ule) {
				if (KeySelectionDialog.getLogger(owner) != null) {
					KeySelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[4]), ule);
				}
				// Same pattern as the IOException branch, using entries 0, 5 and 7, with entry 3
				// as the fallback.
				String errorMessage = ule.getMessage();
				if (!StringUtil.isEmpty(errorMessage) && (errorMessage.toUpperCase().indexOf(messageKeys[0].toUpperCase()) >= 0)) {
					KeySelectionDialog.dispatchLogMessage(owner, MessageManager.getMessage(messageKeys[5]) + messageKeys[7]);
				}
				else {
					KeySelectionDialog.dispatchLogMessage(owner, MessageManager.getMessage(messageKeys[3]));
				}
				break;
			}
			catch (Throwable t) {
				if (KeySelectionDialog.getLogger(owner) != null) {
					KeySelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[4]), t);
				}
				KeySelectionDialog.dispatchLogMessage(owner, MessageManager.getMessage(messageKeys[3]));
				break;
			}
		}
		
		// Runs on every way out of the loop, so the dialog never stays in the loading state.
		SwingUtilities.invokeLater(new LoadingFinishedTask(this));
		KeySelectionDialog.dispatchRefreshCombos(owner, null);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				KeySelectionDialog.getSignButton(owner).setEnabled(true);
			}
		});
	}
	
	private static final String[] messageKeys;
	static {
		// The two blocks fill the 11 slots in order. Each block has its own first chunk length and
		// key. Slots left over are set to "".
		String[] decoded = new String[11];
		int index = 0;
		// Each block is a run of chunks; a chunk's length is stored in the character before it,
		// and every character is XOR-masked with the block's key and a repeating 7-step pattern.
		String[] blocks = {
			  "",
			  ""
		};
		char[] firstChunkLengths = { 13, 36 };
		int[] blockKeys = { 49, 2 };
		for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
			String block = blocks[blockIndex];
			char chunkLength = firstChunkLengths[blockIndex];
			int key = blockKeys[blockIndex];
			int i = -1;
			while (block.length() > 0) {
				i += 1;
				char[] ch = block.substring(i, i + chunkLength).toCharArray();
				int j = 0;
				do {
					ch[j] = (char) (ch[j] ^ ((j % 7) == 0? 32 : (j % 7) == 1? 52 : (j % 7) == 2? 73 : (j % 7) == 3? 62 : (j % 7) == 4? 48 : (j % 7) == 5? 115 : 27) ^ key);
					j++;
				} while (j < ch.length);
				decoded[index++] = new String(ch).intern();
				i += chunkLength;
				if (i >= block.length()) {
					break;
				}
				chunkLength = block.charAt(i);
			}
		}
		java.util.Arrays.fill(decoded, index, decoded.length, "");
		messageKeys = decoded;
	}
}
