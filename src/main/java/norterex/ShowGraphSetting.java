/*
 * Declares the boolean setting log.graph.show, which defaults to true.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class ShowGraphSetting extends @QPropDescB(key = "log.graph.show", def = true, desc = "Set to `false` to hide the graph column of the Log.") BooleanProperty {
}
