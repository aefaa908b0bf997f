package norterex;

/**
 * Where the tokens of a sequence come from: the compared file itself or a related file.
 */
enum TokenOrigin {
	PRIMARY,
	RELATED;

	boolean isPrimary() {
		return this == PRIMARY;
	}
}
