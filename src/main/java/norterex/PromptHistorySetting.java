/*
 * Declares the integer setting that limits how many prompts are remembered per repository and
 * Agent backend.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class PromptHistorySetting extends @QPropDescI(key = "ai.agent.promptHistory.maxCount", min = 1, max = 100, def = 10, needsRestart = false, desc = "The maximum number of prompts remembered for each repository and Agent backend.") IntProperty
{
}
