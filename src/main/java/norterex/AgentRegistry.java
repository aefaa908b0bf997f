/*
 * Lists the available agent types and finds one by name; convert wraps a single non-null type in a
 * registry holding only that type.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AgentRegistry {
  @NotNull
  List<@NotNull AgentType> getAgentTypes();

  @Nullable AgentType findAgentType(@Nullable String name);

  static @NotNull AgentRegistry convert(@NotNull AgentType agentType) {
    Checks.notNull(agentType);
    return new SingleAgentRegistry(agentType);
  }
}
