package pl.com.galmelix.digitalsignature.util.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractSignatureDialog;
import pl.com.galmelix.crypto.library.gui.StatusListener;
import pl.com.galmelix.transport.DataPacket;

/**
 * A panel capable of rendering an XML document.
 * 
 *
 */
public class ViewerPanel extends JPanel implements ComponentListener {
	
	private static final long serialVersionUID = 1364847484687278215L;

	/** Specific viewer component used for document display. */
	private BaseSignaturePanel content = null;
	
	private AtomicBoolean loading = new AtomicBoolean(false);

	/** Input data. */
	private Object pendingData;
	
	/** <code>true</code> if signed document should fill all available space, when viewing; otherwise it is set as basic web page. */
	private boolean fitToWindow = false;
	
	private boolean listenResize = false;

	private JLabel messageLabel = null;
	
	private StatusListener listener = null;
	
	private AbstractSignatureDialog settings;
	
	/** Optional title, passed on when displaying a {@link DataPacket}. */
	private String title = null;

	/**
	 * Creates new viewer panel.
	 * 
	 * @param fitToWindow if <code>true</code> then the document is fitted to visible window area,
	 * <code>false</code> otherwise.
	 * @param listenResize if <code>true</code> then {@link #componentResized(ComponentEvent)} calls {@link BaseSignaturePanel#save()}
	 * of the child panel.
	 * @param settings the {@link AbstractSignatureDialog} object passed to the panel.
	 */
	public ViewerPanel(boolean fitToWindow, boolean listenResize, AbstractSignatureDialog settings) {
		this.fitToWindow = fitToWindow;
		this.listenResize = listenResize;
		this.settings = settings;
		
		initLayout();
		setLayout(new GridLayout(1, 1));
		
		if (listenResize) {
			addComponentListener(this);
		}
		
		messageLabel = new JLabel();
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
		messageLabel.setForeground(Color.BLUE);
	}
	
	private void initLayout() {
		GroupLayout mainPanelLayout = new GroupLayout(this);
		this.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 517, Short.MAX_VALUE)
				);
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 365, Short.MAX_VALUE)
				);
	}
	
	/**
	 * Sets the title passed on when displaying a {@link DataPacket}.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Displays signed XML document.
	 * 
	 * @param data input XML data
	 */
	public synchronized void display(DataPacket data, int signatureType) 
	{
		pendingData = data;
		if (!loading.get())
		{
			new DisplayThread(this, this, signatureType, title).start();
		}
		}

	/**
	 * Displays signed XML document.
	 * 
	 * @param data input XML data
	 */
	public synchronized void display(byte [] data, int signatureType) 
	{
		pendingData = data;
		if (!loading.get())
		{
			new DisplayThread(this, this, signatureType, null).start();
		}
		}
	
	public synchronized void clear() {
		if (content != null) {
			content.clear();
			content = null;
			removeAll();
			updateUI();
		}
	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		if (listenResize)
		{
			if (content != null)
			{
				content.save();
			}
		}		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}
	
	/**
	 * Displays an error message.
	 */
	public synchronized void showError(String message) {
		clear();
		showMessage(message);
	}
	
	/**
	 * Displays a status message.
	 */
	public synchronized void showStatus(String message) {
		clear();
		setLabelText(message);
	}
	
	private void setLabelText(String message) {
		messageLabel.setText(strings[1] + message + strings[0]);
		removeAll();
		add(messageLabel);
		updateUI();
	}

	private void showMessage(String message) {
		setLabelText(message);
		if (listener != null)
		{
			listener.onError(message);
		}
	}

	public void setListener(StatusListener listener)
	{
		this.listener = listener;
	}

	static void setLoading(ViewerPanel panel, boolean loading)
	{
		panel.loading.set(loading);
	}

	/**
	 * @return the data waiting to be shown, which no longer waits; <code>null</code> when none
	 */
	static Object takePendingData(ViewerPanel panel)
	{
		Object data = panel.pendingData;
		panel.pendingData = null;
		return data;
	}

	static boolean isFitToWindow(ViewerPanel panel)
	{
		return panel.fitToWindow;
	}

	/**
	 * Shows the viewer as the panel's content, in place of what the panel showed.
	 */
	static void setContent(ViewerPanel panel, BaseSignaturePanel content)
	{
		panel.clear();
		panel.content = content;
		panel.removeAll();
		panel.add(content);
		panel.updateUI();
	}

	/**
	 * Obfuscated string literals.
	 */
	private final static String[] strings;

	static
	{
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		unpack("", 7, 87, decoded, 0);
		strings = decoded;
	}

	/**
	 * Splits packed data into segments, each one preceded by its length character
	 * (except the first one), unmasks them and stores them starting at the given index.
	 * 
	 * @return the index following the last stored segment
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index)
	{
		int length = firstLength;
		int pos = -1;
		while (packed.length() > 0)
		{
			pos++;
			target[index++] = unmask(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length())
			{
				return index;
			}
			length = packed.charAt(pos);
		}
		return index;
	}

	private static String unmask(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;
		do
		{
			chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			pos++;
		}
		while (pos < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int position)
	{
		switch (position % 7)
		{
			case 0:
				return 99;
			case 1:
				return 62;
			case 2:
				return 111;
			case 3:
				return 77;
			case 4:
				return 42;
			case 5:
				return 10;
			default:
				return 102;
		}
	}

}
