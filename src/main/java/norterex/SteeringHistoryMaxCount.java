/*
 * Integer preference that caps the steering prompts listed in the Prompts menu, from 1 to 100 with
 * a default of 10, and takes effect without a restart.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class SteeringHistoryMaxCount extends @QPropDescI(
  key = "ai.agent.steeringHistory.maxCount",
  desc = "The maximum number of recent steering prompts shown in the Prompts menu.",
  def = 10,
  min = 1,
  max = 100,
  needsRestart = false) IntProperty
{
}
