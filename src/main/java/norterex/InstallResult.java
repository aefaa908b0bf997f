package norterex;

/**
 * What applying new rows to the graph did.
 */
public enum InstallResult {
	unchanged,
	updated,
	installed
}
