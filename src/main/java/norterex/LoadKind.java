package norterex;

/**
 * Where a conversation state comes from: the composer, a live session, or a stored process.
 */
public enum LoadKind {
	COMPOSE,
	LIVE,
	STORED
}
