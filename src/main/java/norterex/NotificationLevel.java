package norterex;

import org.eclipse.swt.SWT;

public enum NotificationLevel {
	INFO(SWT.ICON_INFORMATION), WARNING(SWT.ICON_WARNING);

	final int icon;

	NotificationLevel(int icon) {
		this.icon = icon;
	}
}
