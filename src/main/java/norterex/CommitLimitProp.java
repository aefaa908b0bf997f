package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

/**
 * The most commits the Log loads, however often more are asked for.
 */
class CommitLimitProp extends @QPropDescI(key = "log.graph.refresh.commitLimit", def = 100000, min = 100, needsRestart = false,
	desc = "The most commits the Log loads; 'Load More Commits' stops there.") IntProperty {
}
