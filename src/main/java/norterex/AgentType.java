/*
 * Names an agent type; SingleAgentRegistry matches this name ignoring case.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AgentType {
  @NotNull String getName();
}
