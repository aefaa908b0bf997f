/*
 * An integer setting, log.graph.linkStyle, defaulting to 0; 1 counts only conflicting merge rows
 * as merge rows.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class LinkStyleSetting extends @QPropDescI(key = "log.graph.linkStyle", def = 0, desc = "1: only rows in a merge with conflicts count as merge rows.") IntProperty {
}
