package norterex;

/**
 * What the repository window shows: the History view, or the Agents view in its full or compact form.
 */
public enum ViewMode {
	history,
	agentFull,
	agentCompact
}
