/*
 * Supplies the ConversionResult stored in each transcript record for an agent type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResultConverter {
  @NotNull
  ConversionResult convert(@NotNull AgentType agentType);
}
