/*
 * Holds parent commits still to route, paired with their links keyed by commit.
 */
package norterex;

import java.util.List;
import java.util.Map;

class LayoutCandidates {
    final List items;
    final Map linksByItem;

    public LayoutCandidates(List items, Map linksByItem) {
        this.items = items;
        this.linksByItem = linksByItem;
    }
}
