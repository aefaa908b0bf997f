/*
 * Boolean option, true by default, that AgentPanel checks each time the split view runs its
 * agent-view request.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescB;

class SwitchToHistoryProp extends com.syntevo.q.core.prop.@QPropDescB(
        key = "ai.agent.standard.switchToHistoryAfterLaunch",
        def = true,
        needsRestart = false,
        desc = "Set to `false` to prevent switching to the History view after launching an Agent."
) BooleanProperty {
}
