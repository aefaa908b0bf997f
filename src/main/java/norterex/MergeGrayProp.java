/*
 * Boolean setting, off by default, that turns on the separate text color for merge commits.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescB;

class MergeGrayProp
    extends com.syntevo.q.core.prop.@QPropDescB(key = "log.graph.draw.mergeCommitsGray",
    def = false,
    alternates = "log.graph.showMergeCommitsGray",
    desc = "Set to `false` to use the same text color for merge commits as for non-merge commits.") BooleanProperty {

}
