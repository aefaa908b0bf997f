package norterex;

/**
 * The row shown at the top of the graph.
 */
public record ScrollPosition(int topRow) {
}
