/*
 * Holds one transcript chunk as raw bytes with an optional charset, a unique index and the start
 * time of the snapshot it came from. After construction, setters add mutable relations: owner and
 * type, status, previous and next links, an origin node, a replacement range and child nodes.
 * collectNodes walks the origin, child and range relations outward from a set of nodes. Settings
 * and the effective owner resolve through the origin node when one is set, and setRange replaces
 * all range fields together.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TranscriptNode {
  /**
   * Kept as passed in, not copied; getBytes returns this same array, so writes through it change
   * what asText decodes, while copyBytes hands out a copy.
   */
  private final byte[] bytes;
  private final TranscriptItem source;
  /**
   * Null means asText decodes with the charset the caller supplies.
   */
  private final Charset charset;
  /**
   * Serves as the ordering key in collectNodes; uniqueness is not checked here.
   */
  private final int uniqueIndex;
  /**
   * Holds the snapshot's start time, not the time this node was created.
   */
  private final long birth;

  @Nullable
  private ProcessInfo owner;
  private NodeType type;
  private NodeType status;
  private TranscriptNode previous;
  private TranscriptNode next;
  private NodeType linkType;

  @Nullable
  private TranscriptNode originNode;
  @Nullable
  private NodeType replacementType;
  @Nullable
  private TranscriptNode rangeStart;
  @Nullable
  private TranscriptNode rangeEnd;
  @Nullable
  private List<TranscriptNode> rangeList;
  private boolean flagged;
  @Nullable
  private List<TranscriptNode> children;

  /**
   * Starts true; deactivate clears it, and nothing in this class sets it back.
   */
  private boolean active;
  private boolean replacement;

  // Collects the given nodes together with their origin, child and range nodes, highest unique index first.
  public static List<TranscriptNode> collectNodes(final @NotNull Collection<TranscriptNode> sourceNodes, final boolean expandRanges) {
    // A node enters pending only the first time discovered accepts it, so shared or cyclic
    // relations are visited once.
    final Set<TranscriptNode> discovered = new HashSet<>(sourceNodes);
    final List<TranscriptNode> collected = new ArrayList<>();
    final SortedSet<TranscriptNode> pending = new TreeSet<>((left, right) -> -Integer.compare(left.uniqueIndex, right.uniqueIndex));
    pending.addAll(sourceNodes);

    // Origins are pulled in only for the source nodes, not for nodes discovered later.
    for (final TranscriptNode node : sourceNodes) {
      final TranscriptNode origin = node.originNode;
      if (origin != null && discovered.add(origin)) {
        pending.add(origin);
      }
    }

    while(pending.size() > 0) {
      // Each pass takes the highest index still pending, so a child found later with a higher
      // index is appended after lower nodes already collected.
      final TranscriptNode current = pending.iterator().next();
      pending.remove(current);
      collected.add(current);
      if (expandRanges && current.children != null) {
        for (final TranscriptNode child : current.children) {
          if (discovered.add(child)) {
            pending.add(child);
          }
        }
      }

      // A range counts only when start, end and list are all set. Without expansion only the start
      // is added; with expansion every list entry from start to end inclusive is added, found by
      // identity because equals is not overridden. Example: list [a,b,c,d] with start b and end d
      // adds b, c and d; a reversed or absent bound adds nothing.
      if (current.rangeStart != null && current.rangeEnd != null && current.rangeList != null) {
        if (!expandRanges) {
          final TranscriptNode rangeStart = current.rangeStart;
          if (discovered.add(rangeStart)) {
            pending.add(rangeStart);
          }
        } else {
          final int fromIndex = current.rangeList.indexOf(current.rangeStart);
          final int toIndex = current.rangeList.indexOf(current.rangeEnd);
          if (fromIndex != -1 && toIndex != -1 && fromIndex <= toIndex) {
            for (int index = fromIndex; index <= toIndex; ++index) {
              final TranscriptNode candidate = current.rangeList.get(index);
              if (discovered.add(candidate)) {
                pending.add(candidate);
              }
            }
          }
        }
      }
    }

    return collected;
  }

  /**
   * Only bytes, source, charset, index and birth are fixed; all relations stay unset until the
   * setters run.
   */
  TranscriptNode(final @NotNull byte[] rawBytes, final @NotNull TranscriptItem source, final @NotNull TranscriptSnapshot context, final @Nullable Charset charset, final int uniqueIndex) {
    this.bytes = rawBytes;
    this.source = source;
    this.charset = charset;
    this.uniqueIndex = uniqueIndex;
    this.birth = context.getStartedAt();
    this.active = true;
  }

  @Override
  public String toString() {
    final TranscriptNode originNode = this.originNode;
    return this.owner + " " + this.asText(Charset.defaultCharset()) + "(birth=" + this.birth + ";originatingNode=" + (originNode != null ? originNode.owner : null) + ";replacement=" + this.replacement + ";uniqueIndex=" + this.uniqueIndex + ")";
  }

  @Nullable
  public ProcessInfo getOwner() {
    return this.owner;
  }

  @Nullable
  public NodeType getType() {
    return this.type;
  }

  public void setOwnerAndType(@Nullable ProcessInfo owner, @NotNull NodeType type) {
    this.owner = owner;
    this.type = type;
  }

  public NodeType getStatus() {
    return this.status;
  }

  public void setStatus(@NotNull NodeType status) {
    this.status = status;
  }

  @Nullable
  public ModelSettings getSettings() {
    // When an origin node is set, that node's owner must be non-null, and its settings take
    // precedence over this node's own owner.
    return this.originNode != null ? Checks.notNull(this.originNode.owner).getSettings()
      : (this.owner != null ? this.owner.getSettings() : null);
  }

  @Nullable
  public ProcessInfo getEffectiveOwner() {
    // Unlike getSettings, a null origin owner is returned as it is, with no check.
    return this.originNode != null ? this.originNode.owner : this.owner;
  }

  @Nullable
  public TranscriptNode getOriginNode() {
    return this.originNode;
  }

  @Nullable
  public NodeType getReplacementType() {
    return this.replacementType;
  }

  @Nullable
  public TranscriptNode getRangeStart() {
    return this.rangeStart;
  }

  @Nullable
  public TranscriptNode getRangeEnd() {
    return this.rangeEnd;
  }

  @Nullable
  public List<TranscriptNode> getRangeList() {
    return this.rangeList;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  /**
   * An end may exist without a start, but a start needs an end and a list needs a start. All six
   * fields are overwritten together, so passing null clears the origin, the replacement type and
   * the range.
   */
  public void setRange(@Nullable TranscriptNode explicitOriginNode, @Nullable NodeType newReplacementType, @Nullable TranscriptNode newRangeStart, @Nullable TranscriptNode newRangeEnd, @Nullable List<TranscriptNode> newRangeList, boolean markerFlag) {
    Checks.assertTrue(newRangeStart == null || newRangeEnd != null);
    Checks.assertTrue(newRangeStart != null || newRangeList == null);
    this.originNode = explicitOriginNode;
    this.replacementType = newReplacementType;
    this.rangeStart = newRangeStart;
    this.rangeEnd = newRangeEnd;
    this.rangeList = newRangeList;
    this.flagged = markerFlag;
  }

  public void addChild(@NotNull TranscriptNode childNode) {
    // Created lazily; duplicates are not filtered, and within this class only collectNodes reads
    // the children.
    if (this.children == null) {
      this.children = new ArrayList<>();
    }

    this.children.add(childNode);
  }

  // Decodes the bytes without a single trailing line feed.
  public String asText(@NotNull Charset defaultCharset) {
    // Only one line feed is removed. A null charset falls back to the argument.
    final var textLength = this.bytes.length > 0 && this.bytes[this.bytes.length - 1] == '\n' ? this.bytes.length - 1 : this.bytes.length;
    // Example: bytes "ab\n\n" decode to "ab\n", and "ab\r\n" keeps its carriage return as "ab\r".
    return new String(this.bytes, 0, textLength, this.charset != null ? this.charset : defaultCharset);
  }

  public TranscriptNode getPrevious() {
    return this.previous;
  }

  public TranscriptNode getNext() {
    return this.next;
  }

  public NodeType getLinkType() {
    return this.linkType;
  }

  public void setLinks(TranscriptNode previous, TranscriptNode next, NodeType linkType) {
    // Only this node's fields change; the neighbours' links are not updated to point back.
    Checks.assertTrue(previous != this);
    Checks.assertTrue(next != this);
    this.previous = previous;
    this.next = next;
    this.linkType = linkType;
  }

  public boolean isActive() {
    return this.active;
  }

  public void deactivate() {
    this.active = false;
  }

  public boolean isReplacement() {
    return this.replacement;
  }

  public void setReplacement(boolean replacement) {
    this.replacement = replacement;
  }

  public byte[] copyBytes() {
    final byte[] result = new byte[this.bytes.length];
    System.arraycopy(this.bytes, 0, result, 0, this.bytes.length);
    return result;
  }

  public TranscriptItem getSource() {
    return this.source;
  }

  public int getUniqueIndex() {
    return this.uniqueIndex;
  }

  byte[] getBytes() {
    return this.bytes;
  }
}
