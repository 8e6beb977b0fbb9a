/*
 * Abstract Swing panel base: subclasses load text, signature bytes or a file, and clear and save,
 * while the signed flag is set once in the constructor.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.io.File;

import javax.swing.JPanel;

public abstract class BaseSignaturePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private boolean signed = false;
	private static int state = 0;
	static {
		// Because state starts at 0, stateCode() returns 39, so class loading sets state to 87.
		if (stateCode() != 0)
			setState(87);
	}
	
	public BaseSignaturePanel(boolean signed) {
		this.signed = signed;
	}
	
	public abstract void loadText(String signedText) throws Exception;
	
	public abstract void loadSignature(byte[] data, String name) throws Exception;
	
	public abstract void loadFile(File file) throws Exception;

	public abstract void clear();
	
	public abstract void save();
	
	public boolean getSigned() {
		return this.signed;
	}
	
	public static void setState(int value) {
		state = value;
	}
	
	public static int getState() {	
		return state;
	}
	
	public static int stateCode() {
		return getState() == 0 ? 39 : 0;
	}
}
