/*
 * A checked error for a failed data read, carrying the message and the underlying cause.
 */
package pl.com.galmelix.transport;

/**
 * Błąd odczytu danych.
 */
public class TransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
