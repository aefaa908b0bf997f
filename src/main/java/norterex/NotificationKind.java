package norterex;

/**
 * What a notification is about; one of each kind is shown at a time.
 */
public enum NotificationKind {
	AGENT_DETECTED
}
