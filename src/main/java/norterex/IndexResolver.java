/*
 * Supplies integer indices for commits and commit-parent pairs; used as preferred lanes.
 */
package norterex;

public interface IndexResolver {
	int indexOf(final Object commit);
	int indexOfBetween(final Object commit, final Object parent);
}
