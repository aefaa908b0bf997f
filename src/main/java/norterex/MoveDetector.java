/*
 * Takes block pairs whose one side passes size and surplus tests out of the pair list and into
 * one-sided block lists. filterMovedBlocks walks every pair, and the mode decides which pairs are
 * examined. An examined pair is matched by MoveMatcher under a WeightBudget; if the budget holds
 * and one side passes isMovedSubBlock against the other, that side's sequence is collected. All
 * other pairs stay as pairs. The result is a copy of the input, with the collected sequences as
 * the new left and right side blocks and the kept pairs as its pairs.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MoveDetector implements MoveFilter {
  /**
   * The constructor reads the first four settings once per detector, so later changes reach only
   * new detectors; createMatcher reads the threshold on every call.
   */
  private static final IntProperty maxSubBlockTokenCountProp = new MaxSubBlockTokenCountOption();
  private static final IntProperty maxSubBlockTokenWeightProp = new MaxSubBlockTokenWeightOption();
  private static final IntProperty minSubBlockTokenCountSurplusProp = new MinSubBlockTokenCountSurplusOption();
  private static final IntProperty minSubBlockTokenWeightSurplusProp = new MinSubBlockTokenWeightSurplusOption();
  private static final IntProperty similarityThresholdProp = new SimilarityThresholdOption();
  @NotNull
  private final MatchMode mode;
  /**
   * maxOtherSize and minSurplus hold (token count, token weight) from the options; minSize comes
   * from the settings.
   */
  private final IntPair minSize;
  private final IntPair maxOtherSize;
  private final IntPair minSurplus;

  private final MoveMatcher matcher;

  MoveDetector(@NotNull MatchMode mode, @NotNull ModifiedBlockSettings settings) {
    matcher = createMatcher();
    this.mode = mode;
    this.minSize = settings.getMinSize();
    this.maxOtherSize = new IntPair(maxSubBlockTokenCountProp.getValue(), maxSubBlockTokenWeightProp.getValue());
    this.minSurplus = new IntPair(minSubBlockTokenCountSurplusProp.getValue(), minSubBlockTokenWeightSurplusProp.getValue());
  }

  @NotNull
  public DiffBlocks filterMovedBlocks(@NotNull DiffBlocks diffBlocks, @NotNull ProgressMonitor monitor) throws CancelledException {
    List<TokenSequence> removedLeft = new ArrayList<>();
    List<TokenSequence> removedRight = new ArrayList<>();
    List<BlockPair> remainingBlocks = new ArrayList<>();
    Iterator<BlockPair> pairIterator = diffBlocks.getPairs().iterator();

    while(pairIterator.hasNext()) {
      BlockPair blockPair = pairIterator.next();
      // Checked once per pair, so a cancel ends the walk between pairs.
      monitor.checkCancelled(0);
      boolean needsCheck;
      // PRIMARY_PRIMARY examines pairs whose left origin is primary, and RELATED_PRIMARY examines
      // the others; any other mode throws MatchException.
      switch(this.mode) {
        case PRIMARY_PRIMARY:
          needsCheck = blockPair.getLeft().origin.isPrimary();
          break;
        case RELATED_PRIMARY:
          needsCheck = !blockPair.getLeft().origin.isPrimary();
          break;
        default:
          throw new MatchException(null, null);
      }

      if (!needsCheck) {
        remainingBlocks.add(blockPair);
      } else {
        WeightBudget budget = this.matcher.match(blockPair.getLeft(), blockPair.getRight(), monitor);
        // A pair whose matching ran past its weight budget is kept as a pair without the size
        // tests.
        if (!budget.isExceeded()) {
          // The left side is tried first and, if it passes, the right is not tested; either way a
          // passing pair leaves remainingBlocks.
          if (this.isMovedSubBlock(blockPair.getLeft(), blockPair.getRight())) {
            removedLeft.add(blockPair.getLeft());
          } else if (this.isMovedSubBlock(blockPair.getRight(), blockPair.getLeft())) {
            removedRight.add(blockPair.getRight());
          } else {
            remainingBlocks.add(blockPair);
          }
        } else {
          remainingBlocks.add(blockPair);
        }
      }
    }

    return diffBlocks.copyWith(diffBlocks.getLeftSide().withBlocks(removedLeft), diffBlocks.getRightSide().withBlocks(removedRight), remainingBlocks);
  }

  /**
   * The candidate must reach minSize, the surrounding block must stay within maxOtherSize, and the
   * candidate must exceed it by minSurplus. Example: a candidate of (30, 90) against (20, 60)
   * gives a surplus of (10, 30), which is compared with the default minimum (8, 24).
   */
  private boolean isMovedSubBlock(@NotNull TokenSequence candidate, @NotNull TokenSequence surroundingBlock) {
    IntPair size = candidate.getMetrics();
    IntPair otherSize = surroundingBlock.getMetrics();
    IntPair surplus = new IntPair(size.first() - otherSize.first(), size.second() - otherSize.second());
    return size.isAtLeast(this.minSize) && this.maxOtherSize.isAtLeast(otherSize) && surplus.isAtLeast(this.minSurplus);
  }

  /**
   * Builds the matcher from the similarity threshold and two parallel four-entry tables passed to
   * MatchCurve.create; it is static and uses no instance state.
   */
  static MoveMatcher createMatcher() {
    MatchCurve tokenSimilarityCurve = MatchCurve.create(similarityThresholdProp.getValue(), 0, new int[]{4, 8, 16, 32}, new double[]{0.95D, 0.85D, 0.75D, 0.65D});
    return new MoveMatcher(tokenSimilarityCurve);
  }
}
