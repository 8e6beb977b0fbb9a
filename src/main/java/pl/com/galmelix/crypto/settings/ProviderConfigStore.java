/*
 * Appends a PKCS#11 library to the signing provider list and writes the whole list back to disk as
 * XML, and reads that list for display. Both methods get a fresh ProviderSettings from
 * Settings.getInstance(), so each call sees the file as it is on disk at that moment. addLibrary
 * reads the current entries and checks for a duplicate, then rebuilds the document from scratch
 * and overwrites the file. Any failure in reading, building or writing is rethrown as an
 * IllegalStateException whose message is the file path.
 */
package pl.com.galmelix.crypto.settings;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.crypto.provider.ProviderLibrary;

/**
 * Zapis listy bibliotek PKCS#11 do podpisu (providers.xml w folderze ustawień).
 */
public class ProviderConfigStore {

	/**
	 * No instances are made; every member is static.
	 */
	private ProviderConfigStore() {
	}

	/** Dopisuje bibliotekę; false, gdy ta sama biblioteka już jest na liście. */
	public static boolean addLibrary(ProviderLibrary library) {
		ProviderSettings settings = Settings.getInstance().getSigning();
		try {
			List<ProviderInfo> providers = settings.read();
			for (ProviderInfo provider : providers) {
				// A duplicate is found by comparing the URL strings exactly, and the name plays no
				// part. When a match is found, the method returns before anything is written.
				if (provider.getLibrary().toString().equals(library.getUrl().toString())) {
					return false;
				}
			}
			providers.add(new ProviderInfo(library.getName(), library.getUrl()));
			// The file is rewritten whole from the in-memory list. Existing entries keep their
			// order, and the new one comes last.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("providers");
			document.appendChild(root);
			for (ProviderInfo provider : providers) {
				Element element = document.createElement("provider");
				element.setAttribute("name", provider.getName());
				element.setAttribute("library", provider.getLibrary().toString());
				root.appendChild(element);
			}
			File file = settings.getFile();
			// This creates the settings folder on the first save. The false result that mkdirs
			// gives for an existing folder is ignored.
			file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
			return true;
		} catch (Exception e) {
			// Checked errors from the parser, the transformer or read() all end up here, wrapped
			// with the file path as the message.
			throw new IllegalStateException(settings.getFile().getPath(), e);
		}
	}

	/** Lista dostawców, na której jest już dopisana biblioteka (to, co pokazuje CertificateListDialog). */
	public static List<ProviderInfo> getProviders(ProviderLibrary added) {
		ProviderSettings settings = Settings.getInstance().getSigning();
		try {
			return settings.read();
		} catch (Exception e) {
			throw new IllegalStateException(settings.getFile().getPath(), e);
		}
	}
}
