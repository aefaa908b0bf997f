/*
 * Declares an integer Agent setting through annotation metadata on its supertype, with default 10,
 * minimum 1 and no restart needed.
 */
package norterex;

import norterex.AgentProp;
import com.syntevo.q.core.prop.QPropDescI;

class CommandSummaryCountProp extends @QPropDescI(
  key = "ai.agent.output.commandSummaryCount",
  def = 10,
  min = 1,
  needsRestart = false,
  desc = "Maximum number of recent command or tool invocations shown in Agent output headers, " +
    "newest first. Arguments are hidden, consecutive Git commands are grouped, and consecutive " +
    "repetitions are compressed. The limit applies before grouping."
) AgentProp {
}
