/*
 * Enumerates three choice constants; the enum carries no fields or behavior.
 */
package norterex;

enum PromptChoice {
  NONE,
  PROMPT,
  OUTPUT_IF_RUNNING_ELSE_PROMPT
}
