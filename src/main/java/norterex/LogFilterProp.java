package norterex;

import com.syntevo.q.core.prop.QPropDescS;
import com.syntevo.q.core.prop.StringProperty;

/**
 * The filter the Log's model loads its graph with.
 */
class LogFilterProp extends @QPropDescS(key = "log.graph.loadFilter", def = "", needsRestart = false,
	desc = "Loads only the commits whose id, message or refs contain this text into the Log; empty loads all.") StringProperty {
}
