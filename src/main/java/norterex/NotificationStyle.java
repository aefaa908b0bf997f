package norterex;

/**
 * Where a notification appears: {@code POPUP} at the top right of the window.
 */
public enum NotificationStyle {
	POPUP
}
