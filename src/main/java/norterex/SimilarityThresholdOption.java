/*
 * Integer setting from 0 to 100 (default 55, no restart); MoveDetector passes it as the first
 * argument of its MatchCurve.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class SimilarityThresholdOption extends @QPropDescI(
        key = "changes.moveDetection.modifiedBlockDetectionSimilarityThreshold",
        max = 100,
        def = 55,
        needsRestart = false,
        desc = "Left-right similarity threshold below which modified blocks will be considered for moved detection."
) IntProperty {
}
