/*
 * Adds weights up to a running total of 1000000000, rejecting any single weight above 100000000; a
 * rejection marks the budget exceeded for good.
 */
package norterex;

final class WeightBudget {
  private long total;
  private boolean exceeded;

  final boolean tryAdd(long weight) {
    if (weight <= 100000000L && this.total <= 1000000000L - weight) {
      this.total += weight;
      return true;
    } else {
      this.exceeded = true;
      return false;
    }
  }

  final boolean isExceeded() {
    return this.exceeded;
  }
}
