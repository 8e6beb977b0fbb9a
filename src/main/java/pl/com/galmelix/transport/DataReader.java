/*
 * Reads all the bytes a URI points at through its URL stream, which is closed afterwards.
 */
package pl.com.galmelix.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Odczyt danych wskazanych adresem URI.
 */
public class DataReader {

	private DataReader() {
	}

	public static byte[] readData(URI uri) throws TransportException {
		try (InputStream in = uri.toURL().openStream()) {
			return in.readAllBytes();
		} catch (IOException | IllegalArgumentException e) {
			throw new TransportException(e.getMessage(), e);
		}
	}
}
