/*
 * Declares the integer setting that caps the Compact Agents conversation selector, from 3 to 100
 * rows, defaulting to 10, applied without restart.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class AgentCompactMaxEntryCountProp
        extends @QPropDescI(key = "ai.agent.compact.maxEntryCount",
        min = 3,
        max = 100,
        def = 10,
        needsRestart = false,
        desc = "The maximum number of rows in the Compact Agents conversation selector, including its More row.") IntProperty {}
