package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows a session list shows, and what its context menu offers after its own entries.
 */
interface Provider {

	@Nullable
	MenuPopulator getFooter();

	@NotNull
	List<SessionItem> getItems();
}
