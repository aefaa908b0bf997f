/*
 * An integer property for the Log's row height, read under its key.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

/**
 * The default, 22, is in pixels at 100% zoom.
 */
class HeightSetting extends @QPropDescI(key = "log.graph.rowHeight", def = 22, desc = "The height of a Log row in pixels at 100% zoom.") IntProperty {
}
