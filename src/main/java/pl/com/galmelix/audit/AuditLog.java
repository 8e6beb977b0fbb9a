/*
 * Writes each audit event to a java.util.logging logger named after this package, at the caller's
 * level, with the event's constant name as the message.
 */
package pl.com.galmelix.audit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dziennik audytu (java.util.logging, logger "pl.com.galmelix.audit").
 */
public class AuditLog {

	private static final Logger logger = Logger.getLogger(AuditLog.class.getPackage().getName());

	private AuditLog() {
	}

	public static void log(Level level, AuditEvent event) {
		logger.log(level, event.name());
	}
}
