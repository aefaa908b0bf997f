/*
 * Declares an integer Agent setting entirely through annotation metadata on its supertype,
 * defaulting to 10; the class has no body.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescI;

class AgentAutoCollapseLimitProp extends @QPropDescI(
  key = "ai.agent.output.autoCollapseLineLimit",
  def = 10,
  desc = "If the currently active Agent output section grows beyond this number of lines, it will " +
    "be auto-collapsed. Set to `0` to disable the limit."
) AgentProp {
}
