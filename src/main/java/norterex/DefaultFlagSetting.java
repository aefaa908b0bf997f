/*
 * A boolean setting stored under "log.graph.defaultFlag", false unless set.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class DefaultFlagSetting extends @QPropDescB(key = "log.graph.defaultFlag", def = false, desc = "Reserved flag of the Log graph.") BooleanProperty {
}
