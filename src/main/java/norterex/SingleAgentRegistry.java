/*
 * Registry over exactly one agent type, so listing returns that type and lookup matches only its
 * name.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleAgentRegistry implements AgentRegistry {

  final AgentType type;

  SingleAgentRegistry(AgentType type) {
    this.type = type;
  }

  @Override
  public @NotNull List<@NotNull AgentType> getAgentTypes() {
    return List.of(type);
  }

  @Override
  public @Nullable AgentType findAgentType(@Nullable String name) {
    // The name is trimmed and compared ignoring case; a null or non-matching name gives null.
    return name != null && type.getName().equalsIgnoreCase(name.trim()) ? type : null;
  }
}
