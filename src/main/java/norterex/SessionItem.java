package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the Agent process list.
 */
public interface SessionItem {

	@NotNull
	ItemKey getKey();
}
