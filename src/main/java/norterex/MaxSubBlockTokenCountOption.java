/*
 * Integer setting (default 10000, no restart) that MoveDetector reads as the token-count cap on
 * the opposite block side.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class MaxSubBlockTokenCountOption extends @QPropDescI(
        key = "changes.moveDetection.maxRemovedSubBlockTokenCount",
        def = 10000,
        needsRestart = false,
        desc = "Maximum number of tokens in the opposite modified block side considered for moved sub-block detection."
) IntProperty {
}
