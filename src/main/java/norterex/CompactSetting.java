/*
 * Declares a boolean property stored under log.graph.compact that defaults to false.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class CompactSetting extends @QPropDescB(key = "log.graph.compact", def = false, desc = "Set to `true` to not keep the selected commit when the Log is reloaded.") BooleanProperty {
}
