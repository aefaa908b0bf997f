package norterex;

/**
 * How lanes are assigned; by default by branch, Git-Flow branch types first.
 */
public enum LayoutMode {
	DEFAULT
}
