/*
 * A checked error for XML processing, keeping the message and the cause.
 */
package pl.com.galmelix.xml;

/**
 * Błąd przetwarzania XML.
 */
public class XmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
