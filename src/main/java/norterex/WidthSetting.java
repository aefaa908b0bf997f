/*
 * Integer property log.graph.laneWidth: graph lane width in pixels at 100% zoom, default 14.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class WidthSetting extends @QPropDescI(key = "log.graph.laneWidth", def = 14, desc = "The width of a graph lane in pixels at 100% zoom.") IntProperty {
}
