/*
 * Selects which argument string an agent launches with: a fresh run or a resumed one.
 */
package norterex;

public enum LaunchMode {
  NEW, RESUME
}
