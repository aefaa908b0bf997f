package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds decorations to the graph that react to the mouse.
 */
public interface GraphDecorationProvider {
	@NotNull
	HoverHandler createHoverHandler();
}
