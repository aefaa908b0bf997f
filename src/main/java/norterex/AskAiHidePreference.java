/*
 * Declares a live boolean preference, true by default, deciding whether the 'Ask AI' popup action
 * stays hidden once any coding agent is configured.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class AskAiHidePreference
	extends @QPropDescB(
		key = "ai.ask.hideIfAnyAgentConfigured",
		def = true,
		needsRestart = false,
		desc = "By default, the 'Ask AI' popup action is hidden when a Coding Agent is configured. Set to `false` to keep showing 'Ask AI' alongside configured Coding Agents.") BooleanProperty {
}
