package norterex;

/**
 * What a row of the Agent process list stands for.
 */
public enum ItemKind {
	SESSION,
	DRAFT
}
