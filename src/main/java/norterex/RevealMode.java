package norterex;

/**
 * How a revealed commit is shown: selected, or only scrolled to.
 */
public enum RevealMode {
	SELECT,
	SCROLL
}
