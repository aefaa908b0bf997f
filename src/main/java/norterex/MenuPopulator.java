package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a menu when it is about to show.
 */
@FunctionalInterface
public interface MenuPopulator {

	void populate(@NotNull Menu menu);
}
