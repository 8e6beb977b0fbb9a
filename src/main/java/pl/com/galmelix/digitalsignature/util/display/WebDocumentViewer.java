/*
 * Shows signed XML, a named path or a file inside an embedded JWebBrowser. Each load method
 * prepares the browser on the calling thread, queues a loader on the Swing event thread, and puts
 * the browser at child index 0. Signature bytes first go through transformXml, which applies the
 * document's stylesheet or falls back to the raw text. The browserOpen flag is kept by the
 * NativeInterfaceListener callbacks and is read by prepareBrowser and clear. The static
 * initializer builds the string table and, depending on the deployment type, starts NativeSwing
 * before any instance exists.
 */
package pl.com.galmelix.digitalsignature.util.display;

import chrriis.dj.nativeswing.NSSystemProperty;
import chrriis.dj.nativeswing.NativeSwing;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import pl.com.galmelix.digitalsignature.util.BaseUriProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.SaxFactoryHardener;

/**
 * XML document viewer which uses embedded Web browser for displaying.
 * 
 *
 */
public class WebDocumentViewer extends BaseSignaturePanel implements NativeInterfaceListener {
	
	private static final long serialVersionUID = 1L;
	
	private JWebBrowser browser;
	
	private boolean browserOpen;

	/**
	 * Creates new viewer.
	 * 
	 * @param fitToWindow true if signed document should fill all available space, when viewing; otherwise it is set as basic web page
	 */
	public WebDocumentViewer(boolean fitToWindow) 
	{
		super(fitToWindow);
		browserOpen = false;
		// The listener is registered only when the deployment type differs, so browserOpen changes
		// only in that case.
		boolean deploymentMatches = strings[13].equals(NSSystemProperty.DEPLOYMENT_TYPE.get());
		if (!deploymentMatches)
		{
			NativeInterface.addNativeInterfaceListener(this);
		}
	}
	
	
	/**
	 * Opens the native interface when it is needed and not yet open, then builds the browser at
	 * most once; later calls reuse it.
	 */
	private void prepareBrowser() {
		boolean deploymentMatches = strings[11].equals(NSSystemProperty.DEPLOYMENT_TYPE.get());
		if (!deploymentMatches)
		{
			if (!browserOpen)
			{
				NativeInterface.open();
			}
		}
		setLayout(new BorderLayout());
		// Returning here keeps the bar and focus settings below from being applied again.
		if (browser != null)
		{
			return;
		}
		// Create a new webrowser.
		browser = new JWebBrowser(JWebBrowser.destroyOnFinalization(),
				JWebBrowser.proxyComponentHierarchy());
		// Hide the browser bars that are visible by default.
		browser.setBarsVisible(false);
		browser.setStatusBarVisible(false);
		browser.setFocusable(false);
		browser.requestFocus(false);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void clear() {
		boolean deploymentMatches = strings[13].equals(NSSystemProperty.DEPLOYMENT_TYPE.get());
		if (!deploymentMatches && browserOpen)
		{
			NativeInterface.close();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void loadText(String text) throws Exception
	{
		File f = new File(text);
		if (!f.isAbsolute())
		{
			// A relative path is prefixed with the directory held in a system property whose key
			// comes from the string table.
			String dir = strings[3].length() == 0 ? null : System.getProperty(strings[3]);
			text = dir + File.separatorChar + text;
		}

		prepareBrowser();
		// The path is loaded later on the event thread, after the add below has placed the
		// browser.
		SwingUtilities.invokeLater(new PathLoader(this, text));
		add(browser, 0);
	}
	
	/** {@inheritDoc} */
	@Override
	public void loadSignature(final byte data[], final String name) throws Exception
	{
		// Parsing and any stylesheet download run on the calling thread, before anything is queued
		// for the event thread.
		String toLoad = transformXml(data);
		prepareBrowser();
		SwingUtilities.invokeLater(new BytesLoader(this, toLoad));
		add(browser, 0);
	}

	/** {@inheritDoc} */
	@Override
	public void loadFile(File file) throws Exception
	{
		// Only the file name, without its directory, is passed to FileLoader.
		String toLoad = file.getName();
		prepareBrowser();
		SwingUtilities.invokeLater(new FileLoader(this, toLoad));
		add(browser, 0);
	}

	/** {@inheritDoc} */
	@Override
	public void save() {
		// ViewerPanel.componentResized calls this; the catch also absorbs the NullPointerException
		// raised when no load has created the browser yet.
		try {
			browser.repaint();
		} catch (Exception e) {
		}
	}

	
	/**
  	 * XML document transformation. 
	 */
	private synchronized String transformXml(byte [] data)
	{
		// With the matching deployment type, a system property and the context class loader are
		// set so the factory lookups below go through this class's loader; the finally block sets
		// another property afterwards.
		boolean deploymentMatches = strings[13].equals(NSSystemProperty.DEPLOYMENT_TYPE.get());
		if (deploymentMatches)
		{
			System.setProperty(strings[12], strings[0]);
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		TransformerFactory tf = TransformerFactory.newInstance();
		String incl = null;
		
		try
		{
			SaxFactoryHardener.harden(factory);
			restrictTransformerFactory(tf);
				
			SAXParser sp = factory.newSAXParser();
			
			DocumentHandler handler = new DocumentHandler(this);
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			// This parse lets DocumentHandler find the system id; reset rewinds the stream to its
			// start so the same bytes feed the transformer later.
			sp.parse(is, handler);
			is.reset();
			String id = handler.getSystemId();
			if (id == null)
			{
				incl = new String(data, strings[14]);
			}
			else
			{
				URI uri = new URI(id);
				// A relative id is appended to the base URI as text, so a base ending in a slash
				// plus "style.xsl" names that stylesheet; with no base URI the relative URI is
				// used unchanged.
				if (!uri.isAbsolute())
				{
					URI baseUri = BaseUriProvider.baseUri();
					if (baseUri != null)
					{
						uri = new URI(BaseUriProvider.baseUri().toString() + "" + id);
					}
				}
				byte [] incBuffer = DataReader.readData(uri);
				ByteArrayInputStream incIs = new ByteArrayInputStream(incBuffer);
				Source source = new StreamSource(incIs);
				Source xml = new StreamSource(is);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				Result resultDoc = new StreamResult(os);
				// The fetched bytes act as the stylesheet, and the parsed document is the input it
				// transforms.
				Transformer t = tf.newTransformer(source);
				t.transform(xml, resultDoc);
				incl = new String(os.toByteArray(), strings[9]);
			}
		}
		catch (Exception e)
		{
			// On any failure the exception message sits between two table strings, followed by the
			// raw document text and a closing string, so the browser still shows the content.
			StringBuilder sb = new StringBuilder();
			sb.append(strings[4]);
			sb.append(e.getMessage());
			sb.append(strings[10]);
			String inc = "";
			try
			{
				inc = new String(data, strings[14]);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			sb.append(inc);
			sb.append(strings[7]);
			incl = sb.toString();
			e.printStackTrace();
		}
		finally
		{
			if (strings[13].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
			{
				System.setProperty(strings[5], strings[2]);
			}
		}
		return incl;
	}

	/**
	 * Enables secure processing (no extension functions) and disables external DTD access for stylesheets.
	 */
	private static void restrictTransformerFactory(TransformerFactory tf) throws TransformerConfigurationException
	{
		// Secure processing must succeed; an implementation that rejects the DTD-access attribute
		// is tolerated.
		tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try
		{
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		}
		catch (IllegalArgumentException e)
		{
			// attribute not supported by this implementation
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void nativeInterfaceInitialized()
	{
	}

	/** {@inheritDoc} */
	@Override
	public void nativeInterfaceOpened()
	{
		browserOpen = true;
	}

	/** {@inheritDoc} */
	@Override
	public void nativeInterfaceClosed()
	{
		browserOpen = false;
	}

	/**
	 * Gives package code the browser, which stays null until prepareBrowser first runs.
	 */
	static JWebBrowser getBrowser(WebDocumentViewer viewer)
	{
		return viewer.browser;
	}


	/**
	 * Obfuscated string literals.
	 */
	private final static String[] strings;

	static
	{
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		// The second run starts at the index the first one returned, with its own key; slots left
		// unfilled keep the value from fill.
		int next = unpack("", 49, 114, decoded, 0);
		unpack("", 6, 61, decoded, next);
		strings = decoded;
		// NativeSwing is initialized at class load, before any constructor can reach
		// NativeInterface.
		if (!strings[13].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
		{
			if (strings[1].length() > 0)
				System.setProperty(strings[1], strings[8]);
			NativeSwing.initialize();
		}
	}

	/**
	 * Splits packed data into segments, each one preceded by its length character
	 * (except the first one), unmasks them and stores them starting at the given index.
	 * 
	 * @return the index following the last stored segment
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index)
	{
		// Example: firstLength 3 and packed "abc", then char 2, then "de" gives substring(0,3),
		// then pos 3 supplies length 2, substring(4,6), pos 6 ends the loop and index has advanced
		// by 2.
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
			// XOR with key and a position mask is its own inverse; with key 114 at position 0 the
			// mask 12 gives 114^12 = 126, and position 7 reuses the position 0 mask.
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
				return 12;
			case 1:
				return 81;
			case 2:
				return 19;
			case 3:
				return 108;
			case 4:
				return 89;
			case 5:
				return 76;
			default:
				return 104;
		}
	}


}
