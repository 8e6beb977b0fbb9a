/*
 * Base class for the application's Swing dialogs. Its constructors pass the owner and modality to
 * JDialog and can also set a title. bindEscapeKey lets a subclass handle Escape through the root
 * pane, and centerOn places the dialog over a parent window. A static flag, shared by every dialog
 * in the JVM, records whether dialogs should be shown. bindEscapeKey takes its two binding keys
 * from a table filled once in the static initializer.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	public BaseDialog(JFrame owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(JDialog owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(JFrame owner, boolean modal,
			String title) {
		this(owner, modal);
		setTitle(title);
	}

	public BaseDialog(JDialog owner, boolean modal,
			String title) {
		this(owner, modal);
		setTitle(title);
	}

	/**
	 * Escape reaches the EscapeAction only if bindingKeys[0] and bindingKeys[1] are equal, since
	 * the input map yields a key that is then looked up in the action map. Call it after the root
	 * pane exists.
	 */
	protected void bindEscapeKey() { 
		JRootPane rootPane = getRootPane();
		InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
		inputMap.put( keyStroke, bindingKeys[0] );
		ActionMap actionMap = rootPane.getActionMap();
		actionMap.put( bindingKeys[1], new EscapeAction(this, this) );
	}
	
	/**
	 * Aligns the two centres. For a frame at (100,50) sized 800x600 and a dialog of 400x200, the
	 * location is (300,250). The dialog's size must be final, for example after pack, or a zero
	 * width puts its corner at the centre. A null frame centres the dialog on the screen.
	 */
	public void centerOn(JFrame frame) {
		if (frame == null) {
			setLocationRelativeTo(null);
			return;
		}
		setLocation((int)frame.getLocation().getX() + (frame.getWidth() - getWidth()) / 2, (int)frame.getLocation().getY() + (frame.getHeight() - getHeight()) / 2);
	}
	
	public void centerOn(JDialog dialog) {
		if (dialog == null) {
			setLocationRelativeTo(null);
			return;
		}
		setLocation((int)dialog.getLocation().getX() + (dialog.getWidth() - getWidth()) / 2, (int)dialog.getLocation().getY() + (dialog.getHeight() - getHeight()) / 2);
	}
	
	/**
	 * Static, so one setting covers all dialogs at once.
	 */
	private static boolean suppressed = false;

	public static void setSuppressed(boolean value) {
		suppressed = value;
	}
	
	public static boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * Returns the inverse of the suppressed flag.
	 */
	public static boolean canShow() {
		return !isSuppressed();
	}
	
	private static final String[] bindingKeys;
	static {
		// Any slot that decoding leaves unfilled is set to "", so no entry is ever null.
		String[] decoded = new String[2];
		int index = 0;
		// A run of chunks; a chunk's length is stored in the character before it, and every
		// character is XOR-masked with a fixed key and a repeating 7-step pattern.
		String block = "";
		char chunkLength = 6;
		int key = 110;
		int i = -1;
		while (block.length() > 0) {
			i += 1;
			char[] ch = block.substring(i, i + chunkLength).toCharArray();
			int j = 0;
			do {
				ch[j] = (char) (ch[j] ^ ((j % 7) == 0? 110 : (j % 7) == 1? 119 : (j % 7) == 2? 88 : (j % 7) == 3? 73 : (j % 7) == 4? 14 : (j % 7) == 5? 77 : 20) ^ key);
				j++;
			} while (j < ch.length);
			decoded[index++] = new String(ch).intern();
			i += chunkLength;
			if (i >= block.length()) {
				break;
			}
			chunkLength = block.charAt(i);
		}
		java.util.Arrays.fill(decoded, index, decoded.length, "");
		bindingKeys = decoded;
	}
}
