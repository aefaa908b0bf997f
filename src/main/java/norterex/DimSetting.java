/*
 * A boolean property stored under the key log.graph.dim that is false by default.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class DimSetting extends @QPropDescB(key = "log.graph.dim", def = false, desc = "Set to `true` to select the head row after a reload when the head was selected.") BooleanProperty {
}
