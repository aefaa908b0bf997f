package norterex;

/**
 * A point (left index, right index) of the edit graph of two sequences.
 */
record DiffPoint(int left, int right) {
}
