/*
 * Bundles a TokenPair with its left and right token sequences and an index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DiffCandidate {
  @NotNull
  final TokenPair blockPair;
  @NotNull
  final TokenSequence leftSequence;
  @NotNull
  final TokenSequence rightSequence;
  final int index;

  DiffCandidate(@NotNull TokenPair blockPair, @NotNull TokenSequence leftSequence, @NotNull TokenSequence rightSequence, int index) {
    this.blockPair = blockPair;
    this.leftSequence = leftSequence;
    this.rightSequence = rightSequence;
    this.index = index;
  }

  /**
   * Both sides' weights are added as a long, so two large int weights cannot overflow the sum.
   */
  final long totalWeight() {
    return (long)this.blockPair.getLeft().getTotalWeight() + this.blockPair.getRight().getTotalWeight();
  }
}
