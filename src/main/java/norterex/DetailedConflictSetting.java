/*
 * Boolean setting under "log.graph.showMessageHint", default true; false hides the ellipsis after
 * long summaries.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class DetailedConflictSetting extends @QPropDescB(key = "log.graph.showMessageHint", def = true, desc = "Set to `false` to not show the ellipsis after summaries of longer messages.") BooleanProperty {
}
