/*
 * Scores diff steps between two token sequences for the diff algorithm; both lengths are the
 * sequences' sizes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TokenDiffCost implements DiffCost {
  @NotNull
  private final TokenSequence leftTokens;
  @NotNull
  private final TokenSequence rightTokens;

  TokenDiffCost(@NotNull TokenSequence leftTokens, @NotNull TokenSequence rightTokens) {
    this.leftTokens = leftTokens;
    this.rightTokens = rightTokens;
  }

  @Override
  public int leftLength() {
    return this.leftTokens.size();
  }

  @Override
  public int rightLength() {
    return this.rightTokens.size();
  }

  @Override
  public int similarity(int leftStart, int rightStart, int leftEnd, int rightEnd) {
    int leftSpan = leftEnd - leftStart;
    int rightSpan = rightEnd - rightStart;
    int leftIndex;
    int rightIndex;
    if (leftSpan != 0 && rightSpan != 0) {
      // min(start, end) plus the sequence offset picks the token the step crosses, whichever way
      // the step runs.
      leftIndex = this.leftTokens.getOffset() + Math.min(leftStart, leftEnd);
      rightIndex = this.rightTokens.getOffset() + Math.min(rightStart, rightEnd);
      return this.leftTokens.getToken(leftIndex) == this.rightTokens.getToken(rightIndex) ? Math.min(this.leftTokens.getWeight(leftIndex), this.rightTokens.getWeight(rightIndex)) : -2 * Math.max(this.leftTokens.getWeight(leftIndex), this.rightTokens.getWeight(rightIndex));
    } else if (leftSpan != 0) {
      leftIndex = this.leftTokens.getOffset() + Math.min(leftStart, leftEnd);
      return -2 * this.leftTokens.getWeight(leftIndex);
    } else {
      rightIndex = this.rightTokens.getOffset() + Math.min(rightStart, rightEnd);
      return -2 * this.rightTokens.getWeight(rightIndex);
    }
  }

  @Override
  @NotNull
  public DiffSnake createSnake(int cost, @NotNull DiffPoint from, @NotNull DiffPoint to, boolean rightGoesFirst) {
    return new DiffSnake(cost, from, to, rightGoesFirst);
  }
}
