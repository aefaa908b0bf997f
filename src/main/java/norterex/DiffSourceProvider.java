/*
 * Supplies the diff sources a caller should process, never null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface DiffSourceProvider {
	@NotNull
	List<? extends DiffSource> getDiffSources();
}
