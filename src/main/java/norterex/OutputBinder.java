package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Gives an output text its context menu until disposed.
 */
interface OutputBinder {

	void attach(@NotNull StyledText text);

	void dispose();
}
