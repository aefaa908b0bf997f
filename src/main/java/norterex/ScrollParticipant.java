package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pane that a {@link ScrollSynchronizer} scrolls, with the alignment entries (of type T) that
 * its lines fall in.
 */
interface ScrollParticipant<T> {

	int getViewportHeight();

	/**
	 * @return how far the pane's text starts below the common top of the participants
	 */
	int getTopOffset();

	int getLineHeight();

	boolean isVisible();

	int getScrollPixel();

	void setScrollPixel(int pixel);

	int getMaxScrollPixel();

	/**
	 * @return the last pixel row of the line, in content coordinates
	 */
	int getLineBottom(int line);

	/**
	 * @return the line at a y of the pane's client area
	 */
	int getLineAt(int y);

	int measureStart(@NotNull T entry);

	int measureEnd(@NotNull T entry);

	boolean hasAlignment();

	@Nullable
	T getEntryAt(int line);
}
