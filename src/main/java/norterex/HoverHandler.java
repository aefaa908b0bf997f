package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A hover source that reacts to hover changes; returns whether the graph needs a repaint.
 */
public interface HoverHandler extends HoverSource {
	boolean onHoverChanged(@Nullable HoverTarget target);
}
