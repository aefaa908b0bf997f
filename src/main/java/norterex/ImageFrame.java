package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * An animation frame that shows an image.
 */
public record ImageFrame(@NotNull Image getImage) implements AnimationFrame {
}
