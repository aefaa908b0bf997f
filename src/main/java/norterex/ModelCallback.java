package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.Nullable;

/**
 * Publishes a refreshed model to the views, and to the consumer if one is given.
 */
@FunctionalInterface
public interface ModelCallback {
	void build(@Nullable BiConsumer<Model, ParentWindow> consumer);
}
