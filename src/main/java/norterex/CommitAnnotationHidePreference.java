package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Declares a live boolean preference, true by default, deciding whether the AI commit annotation
 * popup actions stay hidden while any coding agent is configured.
 */
class CommitAnnotationHidePreference
	extends @QPropDescB(
		key = "ai.commitAnnotation.hideIfAnyAgentConfigured",
		def = true,
		needsRestart = false,
		desc = "By default, the AI commit annotation popup actions are hidden when a Coding Agent is configured. Set to `false` to keep showing configured AI commit annotations alongside configured Coding Agents.") BooleanProperty {
}
