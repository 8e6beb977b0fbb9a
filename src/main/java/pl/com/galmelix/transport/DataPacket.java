/*
 * Pairs document bytes with a name; the array is stored and returned as given, with no copy made.
 */
package pl.com.galmelix.transport;

/**
 * Dane dokumentu wraz z jego nazwą.
 */
public class DataPacket {

	private final byte[] data;

	private final String name;

	public DataPacket(byte[] data, String name) {
		this.data = data;
		this.name = name;
	}

	public byte[] getData() {
		return data;
	}

	public String getName() {
		return name;
	}
}
