package norterex;

/**
 * How a control sits in its cell of a {@link SettingsPanelLayout}.
 */
public enum CellAlignment {
	CENTER, FILL
}
