/*
 * Declares a boolean setting through annotation metadata on its BooleanProperty supertype, on by
 * default and marked as not needing a restart.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class BeepOnFinishProp extends @QPropDescB(
  key = "ai.agent.ui.beepOnFinish",
  def = true,
  needsRestart = false,
  desc = "If `true`, NorteRex beeps when an Agent run has finished. Set to `false` to disable."
) BooleanProperty {
}
