/*
 * Integer setting (default 8, no restart) that MoveDetector reads as the minimum token-count
 * surplus of a candidate side.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class MinSubBlockTokenCountSurplusOption extends @QPropDescI(
        key = "changes.moveDetection.minSubBlockTokenCountSurplus",
        def = 8,
        needsRestart = false,
        desc = "Minimum token-count surplus required to consider a modified block side for moved sub-block detection."
) IntProperty {
}
