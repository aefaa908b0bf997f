package norterex;

/**
 * Which modified blocks a move detector checks: those whose left side comes from the compared
 * file itself, or those whose left side comes from a related file.
 */
enum MatchMode {
	PRIMARY_PRIMARY,
	RELATED_PRIMARY
}
