package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The slots of the row being laid out: slot i is column i, null is a free slot. It starts as
 * the previous row's links at their columns; every change is recorded as the link's point at
 * the row.
 */
public final class LinkTable {
	private final List<GraphLink> slots = new ArrayList<>();
	private final Set<Integer> reserved = new HashSet<>();
	private final GraphRow previous;
	private final int row;
	private final int maxLanes;

	private LinkTable(@NotNull GraphRow previous, int maxLanes) {
		this.previous = previous;
		this.row = previous.getIndex() + 1;
		this.maxLanes = maxLanes;
	}

	/**
	 * The table for the row below {@code previous}, holding the links that pass the previous row;
	 * links that end there in a join are left out.
	 */
	@NotNull
	public static LinkTable forRow(@NotNull GraphRow previous, int maxLanes) {
		final LinkTable table = new LinkTable(previous, maxLanes);
		for (GraphLink link : previous.getActiveLinks()) {
			final LinkPoint point = link.pointAt(previous.getIndex());
			if (point != null && point.getPosition() != RowPosition.END && table.slotOf(link) == null) {
				table.insert(link, point.getLane());
			}
		}
		table.sync();
		return table;
	}

	public List<GraphLink> getSlots() {
		return slots;
	}

	/** A copy of the slots, for moving links while going through them. */
	public List<GraphLink> getLinks() {
		return new ArrayList<>(slots);
	}

	/** A link that ends at the row. */
	@Nullable
	public GraphLink getLink(@NotNull GraphRow endRow) {
		for (GraphLink link : slots) {
			if (link != null && link.getToRow() == endRow) {
				return link;
			}
		}
		return null;
	}

	/** All links that end at the row. */
	@NotNull
	public List<GraphLink> linksOf(@NotNull GraphRow endRow) {
		final List<GraphLink> links = new ArrayList<>();
		for (GraphLink link : slots) {
			if (link != null && link.getToRow() == endRow) {
				links.add(link);
			}
		}
		return links;
	}

	@Nullable
	public Integer slotOf(@NotNull GraphLink link) {
		final int index = slots.indexOf(link);
		return index >= 0 ? index : null;
	}

	public boolean isFree(int slot) {
		return slot >= slots.size() || slots.get(slot) == null;
	}

	/**
	 * Takes the link out of the table: it does not pass this row.
	 *
	 * @param forget whether the link also forgets its slot; a link that joins another one keeps
	 *               it as the start of its joining segment
	 */
	public void remove(@NotNull GraphLink link, boolean forget) {
		final Integer slot = slotOf(link);
		if (slot != null) {
			slots.set(slot, null);
		}
		link.removePoint(row);
		if (forget) {
			link.slot = null;
		}
		sync();
	}

	/**
	 * Moves the link to the slot. A taken slot is made room for by shifting the links from it on
	 * to the right, or else the link there takes the moved link's slot.
	 */
	public void set(@NotNull GraphLink link, int slot, boolean shift) {
		final Integer from = slotOf(link);
		if (from != null) {
			slots.set(from, null);
		}
		if (shift || from == null || isFree(slot)) {
			insert(link, slot);
		}
		else {
			slots.set(from, slots.set(slot, link));
		}
		sync();
	}

	/**
	 * Adds the link: at the preferred slot if given, within the lane limit and free, else below
	 * its start row's node if that is free, else at the first free slot.
	 */
	public void put(@NotNull GraphLink link, @Nullable Integer preferredSlot) {
		if (preferredSlot != null && preferredSlot < maxLanes && isFree(preferredSlot)) {
			insert(link, preferredSlot);
		}
		else if (link.getFromRow() == previous && isFree(previous.getColumn())) {
			insert(link, previous.getColumn());
		}
		else {
			insert(link, firstFree());
		}
		sync();
	}

	/** Keeps {@code count} slots from the given one free when the table is compacted. */
	public void reserve(@Nullable Integer slot, int count) {
		if (slot == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			reserved.add(slot + i);
		}
		while (slots.size() < slot + count) {
			slots.add(null);
		}
	}

	/** Inserts a free slot, shifting the links from it on to the right. */
	public void reserveSlot(int slot) {
		while (slots.size() < slot) {
			slots.add(null);
		}
		slots.add(slot, null);
		sync();
	}

	/** Closes the free slots that are not reserved. */
	public void compact() {
		final List<GraphLink> compacted = new ArrayList<>();
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i) != null || reserved.contains(i)) {
				compacted.add(slots.get(i));
			}
		}
		slots.clear();
		slots.addAll(compacted);
		reserved.clear();
		sync();
	}

	private int firstFree() {
		final int index = slots.indexOf(null);
		return index >= 0 ? index : slots.size();
	}

	private void insert(@NotNull GraphLink link, int slot) {
		while (slots.size() < slot) {
			slots.add(null);
		}
		if (slot < slots.size() && slots.get(slot) == null) {
			slots.set(slot, link);
		}
		else {
			slots.add(slot, link);
		}
	}

	private void sync() {
		while (!slots.isEmpty() && slots.getLast() == null && !reserved.contains(slots.size() - 1)) {
			slots.removeLast();
		}
		for (int i = 0; i < slots.size(); i++) {
			final GraphLink link = slots.get(i);
			if (link != null) {
				link.slot = i;
				link.addPoint(row, i, RowPosition.TOP);
			}
		}
	}
}
