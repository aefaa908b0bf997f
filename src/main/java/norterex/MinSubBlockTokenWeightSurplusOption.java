/*
 * Integer setting (default 24, no restart) that MoveDetector reads as the minimum token-weight
 * surplus of a candidate side.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class MinSubBlockTokenWeightSurplusOption extends @QPropDescI(
        key = "changes.moveDetection.minSubBlockTokenWeightSurplus",
        def = 24,
        needsRestart = false,
        desc = "Minimum token-weight surplus required to consider a modified block side for moved sub-block detection."
) IntProperty {
}
