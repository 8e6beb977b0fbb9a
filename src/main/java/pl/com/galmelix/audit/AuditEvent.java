/*
 * Names the events the audit log records; certificate-set cancellation is the only one.
 */
package pl.com.galmelix.audit;

/**
 * Zdarzenia zapisywane w dzienniku audytu.
 */
public enum AuditEvent {
	CERTIFICATE_SET_CANCEL
}
