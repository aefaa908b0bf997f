/*
 * Implemented by objects that may expose a node cache, or return null when they have none.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface HasNodeCache
{

	@Nullable
	NodeCache getNodeCache();

}
