/*
 * Integer option, minimum 1, default 3, that AgentCommitGraph passes to its head commit compressor
 * each time it builds a view.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescI;

class HeadCommitsProp extends com.syntevo.q.core.prop.@QPropDescI(
        key = "standard.graph.agent.headCommits",
        def = 3,
        min = 1,
        needsRestart = false,
        desc = "The number of first-parent HEAD commits kept uncompressed above the selected agent's commits in the Agents view."
) IntProperty {
}
