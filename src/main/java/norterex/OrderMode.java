package norterex;

/**
 * How commits are ordered; children always come before their parents (git log --topo-order).
 */
public enum OrderMode {
	DEFAULT
}
