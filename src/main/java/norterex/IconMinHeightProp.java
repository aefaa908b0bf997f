/*
 * Integer option, minimum 8, default 12, that AgentStatusIcon multiplies by the size level to get
 * its icon height.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescI;

class IconMinHeightProp extends com.syntevo.q.core.prop.@QPropDescI(
        key = "standard.branches.icons.minHeight",
        def = 12,
        min = 8,
        desc = "The option defines the minimum height for the icons in front of branches in Standard window's 'My History' or " +
                "'All Branches + Tags' view."
) IntProperty {
}
