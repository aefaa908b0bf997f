/*
 * A boolean property controlling whether ref labels appear in the Log.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * The default false keeps ref labels visible.
 */
class HideRefsSetting extends @QPropDescB(key = "log.graph.hideRefs", def = false, desc = "Set to `true` to hide the ref labels in the Log.") BooleanProperty {
}
