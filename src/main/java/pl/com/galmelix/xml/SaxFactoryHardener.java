/*
 * Sets up SAX parser factories for secure processing, with no external entities, external DTDs or
 * XInclude; getParserFactory returns a fresh factory set up this way.
 */
package pl.com.galmelix.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Fabryka parserów SAX, które nie sięgają po zewnętrzne encje ani DTD.
 */
public class SaxFactoryHardener {

	private SaxFactoryHardener() {
	}

	public static void harden(SAXParserFactory factory) throws XmlException {
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
		} catch (ParserConfigurationException | SAXException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	public static SAXParserFactory getParserFactory() throws XmlException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		harden(factory);
		return factory;
	}
}
