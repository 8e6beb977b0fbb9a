/*
 * Holds one use type together with the XML file of its provider list, and parses that file into
 * ProviderInfo objects. Instances come from Settings.getSigning(), which binds them to
 * providers.xml in the settings folder. read() is the only parser, and both loadProviders and
 * ProviderConfigStore use it. A missing file gives an empty list, an unreadable file gives a
 * TransportException, and malformed XML or a bad library URL gives an XmlException.
 */
package pl.com.galmelix.crypto.settings;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlException;

/**
 * Lista bibliotek PKCS#11 jednego zastosowania (1 podpis, 2 szyfrowanie), trzymana w pliku XML:
 * &lt;providers&gt;&lt;provider name="..." library="file:..."/&gt;&lt;/providers&gt;.
 */
public class ProviderSettings {

	public static final int SIGNING = 1;

	private final int type;
	private final File file;

	ProviderSettings(int type, File file) {
		this.type = type;
		this.file = file;
	}

	public int getType() {
		return type;
	}

	File getFile() {
		return file;
	}

	/** Ustawienia listy dostawców tego zastosowania (to, co pokazuje i zmienia AddProviderDialog). */
	public ProviderSettings getProviders() {
		// Returns this same object, not a copy, so the caller works with this setting's type and
		// file.
		return this;
	}

	/** Dostawcy do podpisu z bieżących ustawień; brak pliku to pusta lista. */
	public static List<ProviderInfo> loadProviders() throws UnsupportedEncodingException, TransportException, XmlException {
		// Builds a new Settings on each call, so the list always follows the current settings
		// folder.
		return Settings.getInstance().getSigning().read();
	}

	List<ProviderInfo> read() throws UnsupportedEncodingException, TransportException, XmlException {
		// The list is fresh and mutable, so callers such as ProviderConfigStore.addLibrary can
		// append to it.
		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
		if (!file.exists()) {
			return providers;
		}
		String text;
		try {
			// The bytes are decoded as UTF-8 before parsing, which is the encoding
			// ProviderConfigStore writes.
			text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is a subclass of IOException, so it is caught and
			// rethrown as is here; otherwise the next branch would wrap it in a
			// TransportException.
			throw e;
		} catch (IOException e) {
			throw new TransportException(file.getPath(), e);
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// getElementsByTagName finds provider elements at any depth, in document order.
			NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)))
					.getElementsByTagName("provider");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// A missing attribute reads as an empty string. For library, new URL then throws
				// MalformedURLException, which ends up as an XmlException.
				providers.add(new ProviderInfo(element.getAttribute("name"), new URL(element.getAttribute("library"))));
			}
		} catch (Exception e) {
			throw new XmlException(file.getPath(), e);
		}
		return providers;
	}
}
