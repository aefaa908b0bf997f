/*
 * Integer property log.graph.zoom: Log graph zoom in percent, default 100.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class ZoomSetting extends @QPropDescI(key = "log.graph.zoom", def = 100, desc = "The zoom of the Log graph in percent.") IntProperty {
}
