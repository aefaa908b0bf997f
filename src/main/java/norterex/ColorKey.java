package norterex;

/**
 * The key of a branch's colour: the index of its lane.
 */
public record ColorKey(int index) {
}
