/*
 * Ties each notification level to the SWT system icon shown beside its text.
 */
package norterex;

import org.eclipse.swt.SWT;

public enum NotificationLevel {
	INFO(SWT.ICON_INFORMATION);

	final int icon;

	NotificationLevel(int icon) {
		this.icon = icon;
	}
}
