package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scrolls panes in step: the point at a third of the source's viewport lies at the same share of
 * its alignment entry as the points at the same height of the other panes lie in theirs.
 */
final class ScrollSynchronizer<T> {

	private final ScrollModel model;
	private final List<ScrollParticipant<T>> participants;
	private final List<T[]> entries = new ArrayList<>();
	private boolean syncing;

	ScrollSynchronizer(@NotNull ScrollModel model, @NotNull List<ScrollParticipant<T>> participants) {
		this.model = model;
		this.participants = participants;
	}

	/**
	 * Takes the aligned entries, one per participant each; a forced update also resets the shared
	 * scroll value.
	 */
	void update(boolean force, @NotNull Iterator<T[]> aligned) {
		entries.clear();
		aligned.forEachRemaining(entries::add);
		final ScrollParticipant<T> first = participants.getFirst();
		model.update(force, 0, first.getViewportHeight(), first.getViewportHeight(), first.getMaxScrollPixel() + first.getViewportHeight());
	}

	void syncFrom(@NotNull ScrollParticipant<T> source) {
		final int index = participants.indexOf(source);
		if (syncing || index < 0 || !source.hasAlignment() || !source.isVisible()) {
			return;
		}
		syncing = true;
		try {
			model.update(false, 0, source.getViewportHeight(), source.getViewportHeight(), source.getMaxScrollPixel() + source.getViewportHeight());
			model.setValue(source.getScrollPixel());
			final int reference = source.getTopOffset() + source.getViewportHeight() / 3;
			final int sourceY = model.getValue() + reference - source.getTopOffset();
			final T entry = source.getEntryAt(source.getLineAt(reference - source.getTopOffset()));
			final int row = indexOf(entry, index);
			if (row < 0) {
				return;
			}
			final int start = pixelOf(source, source.measureStart(entry));
			final int end = pixelOf(source, source.measureEnd(entry));
			final double share = end > start ? (double)(sourceY - start) / (end - start) : 0;
			for (int i = 0; i < participants.size(); i++) {
				final ScrollParticipant<T> target = participants.get(i);
				if (i == index || !target.isVisible()) {
					continue;
				}
				final int targetStart = pixelOf(target, target.measureStart(entries.get(row)[i]));
				final int targetEnd = pixelOf(target, target.measureEnd(entries.get(row)[i]));
				int pixel = (int)Math.round(targetStart + share * (targetEnd - targetStart)) - (reference - target.getTopOffset());
				if (model.isBounded()) {
					pixel = Math.clamp(pixel, 0, Math.max(0, target.getMaxScrollPixel()));
				}
				target.setScrollPixel(pixel);
			}
		}
		finally {
			syncing = false;
		}
	}

	/**
	 * @return the first participant's line at a third of its viewport and how far into it that
	 * point lies
	 */
	@Nullable
	IntPair getAnchor() {
		final ScrollParticipant<T> first = participants.getFirst();
		if (!first.isVisible()) {
			return null;
		}
		final int y = first.getViewportHeight() / 3;
		final int line = first.getLineAt(y);
		return new IntPair(line, first.getScrollPixel() + y - pixelOf(first, line));
	}

	void restoreAnchor(@NotNull IntPair anchor) {
		final ScrollParticipant<T> first = participants.getFirst();
		first.setScrollPixel(pixelOf(first, anchor.first()) + anchor.second() - first.getViewportHeight() / 3);
		syncFrom(first);
	}

	private int indexOf(@Nullable T entry, int participant) {
		for (int row = 0; entry != null && row < entries.size(); row++) {
			if (entries.get(row)[participant] == entry) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * @return the content y where the line starts
	 */
	private static <T> int pixelOf(@NotNull ScrollParticipant<T> participant, int line) {
		return line <= 0 ? 0 : participant.getLineBottom(line - 1) + 1;
	}
}
