/*
 * Declares the graph auto-fit option as a boolean property, on by default.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class AutoFitSetting extends @QPropDescB(key = "log.graph.autoFit", def = true, desc = "Set to `false` to give the graph column a fixed width of 8 lanes.") BooleanProperty {
}
