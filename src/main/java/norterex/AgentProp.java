package norterex;

import com.syntevo.q.core.prop.IntProperty;

/**
 * Base of the Agent output's int properties.
 */
abstract class AgentProp extends IntProperty {
}
