/*
 * Integer setting from 1 to 4, default 2: the minimum DPI scaling at which the selection chain is
 * drawn strong.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescI;

class SelectionLineStrongProp
    extends com.syntevo.q.core.prop.@QPropDescI(key = "log.graph.draw.selectionLineStrongAtDpiScaling",
    def = 2,
    min = 1,
    max = 4,
    needsRestart = false,
    alternates = "log.graph.selectionLineStrongAtDpiScaling",
    desc = "Specifies the minimum DPI-scaling factor for which the selected commit's " +
        "first-parent history should show up bold.") IntProperty {
}
