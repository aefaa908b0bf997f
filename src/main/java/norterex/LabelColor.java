package norterex;

/**
 * The colour role of a commit's label.
 */
public enum LabelColor {
	normal,
	head
}
