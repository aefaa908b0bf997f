package norterex;

/**
 * Something that offers diffs, with its label for a chooser.
 */
interface DiffDescribable {

	String describe();
}
