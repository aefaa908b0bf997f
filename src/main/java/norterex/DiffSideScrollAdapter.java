/*
 * Adapts one side of the diff, either the anchor editor or a comparison pane, to the
 * ScrollParticipant interface that ScrollSynchronizer drives. Pixel metrics come straight from the
 * side's StyledText. Alignment entries are read live from the owning controller, and each entry is
 * measured on this adapter's own side, so one entry list serves both participants.
 */
package norterex;

import java.util.function.IntSupplier;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffSideScrollAdapter implements ScrollParticipant<AlignmentEntry> {

    private final Side side;
    private final TextView view;
    private final StyledText textWidget;
    private final IntSupplier topLineSupplier;
    private final Runnable onScroll;
    final SideBySideDiffController owner;

    DiffSideScrollAdapter(
        final SideBySideDiffController owner,
        final Side side,
        final TextView view,
        final IntSupplier topLineSupplier,
        final Runnable onScroll) {
        this.owner = owner;
        this.side = side;
        this.view = view;
        this.textWidget = view.getTextWidget();
        this.topLineSupplier = topLineSupplier;
        this.onScroll = onScroll;
    }

    @Override
    public int getViewportHeight() {
        return textWidget.getClientArea().height;
    }

    @Override
    public int getTopOffset() {
        return topLineSupplier.getAsInt();
    }

    @Override
    public int getLineHeight() {
        return textWidget.getLineHeight();
    }

    @Override
    public boolean isVisible() {
        return textWidget.isVisible();
    }

    @Override
    public int getScrollPixel() {
        return textWidget.getTopPixel();
    }

    /**
     * Runs onScroll only when scrollToPixel reports that it scrolled, so a request that leaves the
     * view in place triggers no follow-up sync.
     */
    @Override
    public void setScrollPixel(final int pixelOffset) {
        if (view.scrollToPixel(pixelOffset)) {
            onScroll.run();
        }
    }

    /**
     * getLinePixel of the line count is the content end relative to the visible top, and adding
     * the top pixel makes it absolute. Example: 1000 px of content scrolled by 200 in a 300 px
     * viewport gives 800 + 200 - 300 = 700.
     */
    @Override
    public int getMaxScrollPixel() {
        return Math.max(0, textWidget.getLinePixel(textWidget.getLineCount()) + getScrollPixel() - textWidget
            .getClientArea().height);
    }

    /**
     * Absolute y of the line's last pixel row: the top of the next line, made absolute, minus one.
     */
    @Override
    public int getLineBottom(final int lineIndex) {
        return textWidget.getLinePixel(lineIndex + 1) + textWidget.getTopPixel() - 1;
    }

    @Override
    public int getLineAt(final int pixelY) {
        final var lineIndex = textWidget.getLineIndex(pixelY);
        return lineIndex < textWidget.getLineCount() ? lineIndex : -1;
    }

    @Override
    public int measureStart(@NotNull AlignmentEntry entry) {
        return entry.getStart(side);
    }

    @Override
    public int measureEnd(@NotNull AlignmentEntry entry) {
        return entry.getEnd(side);
    }

    /**
     * Reads owner.alignment on each call, so once the controller clears its alignment, both this
     * and getEntryAt report nothing.
     */
    @Override
    public boolean hasAlignment() {
        return owner.alignment != null;
    }

    @Override
    public @Nullable AlignmentEntry getEntryAt(final int displayLine) {
        final var alignment = owner.alignment;
        return alignment != null ? alignment.getEntry(side, displayLine) : null;
    }

}
