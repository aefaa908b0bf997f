package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the hovered target of the graph changes; returns whether the graph needs a repaint.
 */
@FunctionalInterface
public interface HoverListener {
	boolean hoverChanged(@Nullable HoverTarget target);
}
