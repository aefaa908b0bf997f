package norterex;

/**
 * The kinds of views whose selection actions work on.
 */
public enum ViewType {
	history,
	agentCompact,
	refs,
	stashes,
	reflog
}
