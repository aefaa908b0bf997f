/*
 * An integer setting capping the tooltip commit-message length, 500 characters by default; 0 shows
 * none.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class MaxLabelLengthSetting extends @QPropDescI(key = "log.graph.maxLabelLength", def = 500, desc = "The most characters of a commit message shown in tooltips; 0 shows none.") IntProperty {
}
