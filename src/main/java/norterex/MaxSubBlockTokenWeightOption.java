/*
 * Integer setting (default 100000, no restart) that MoveDetector reads as the token-weight cap on
 * the opposite block side.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class MaxSubBlockTokenWeightOption extends @QPropDescI(
        key = "changes.moveDetection.maxRemovedSubBlockTokenWeight",
        def = 100000,
        needsRestart = false,
        desc = "Maximum total token weight in the opposite modified block side considered for moved sub-block detection."
) IntProperty {
}
