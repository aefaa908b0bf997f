/*
 * Places four children top to bottom: the top row, the owner's body, the bottom row and the prompt
 * editor. Gaps between them are two character widths. computeSize adds the natural heights of the
 * rows, at least 220 pixels for the body and a three-line editor. layout gives both rows their
 * natural heights, divides the remaining height between the editor and the body, and turns the
 * editor's scroll bar on or off.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Stacks the top row, the body, the settings row and the input pane vertically; the input pane
 * gets at most half of the free height.
 */
class AgentPanelLayout extends Layout {
  private final int margin;
  private final int spacing;
  final Composite topPanel;
  final Composite bottomPanel;
  final AgentConversationPanel owner;

  AgentPanelLayout(AgentConversationPanel owner, Composite top, Composite bottom) {
    this.owner = owner;
    this.topPanel = top;
    this.bottomPanel = bottom;
    // The margin is only used to derive the spacing.
    this.margin = FontMetrics.charWidth(owner.container);
    this.spacing = 2 * this.margin;
  }

  protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
    Point topSize = Sizes.computeSize(this.topPanel, changed);
    Point bottomSize = Sizes.computeSize(this.bottomPanel, changed);
    Point bodySize = Sizes.computeSize(this.owner.body, changed);
    int width = wHint != SWT.DEFAULT ? wHint : Math.max(bodySize.x, Math.max(topSize.x, bottomSize.x));
    int height =
        hHint != SWT.DEFAULT ? hHint : topSize.y + bottomSize.y + Math.max(220, bodySize.y) + this.owner.promptEditor.computeHeight(width, 3) + 4 * this.spacing;
    return new Point(width, height);
  }

  protected void layout(Composite composite, boolean changed) {
    Rectangle area = composite.getClientArea();
    // With a zero width or height, no child is moved or resized.
    if (area.width != 0 && area.height != 0) {
      Point topSize = Sizes.computeSize(this.topPanel, changed);
      Point bottomSize = Sizes.computeSize(this.bottomPanel, changed);
      int freeHeight = Math.max(0, area.height - topSize.y - bottomSize.y - 4 * this.spacing);
      int maxInput = freeHeight / 2;
      int minInput = Math.min(maxInput, this.owner.promptEditor.computeHeight(area.width, 3));
      int preferredInput = this.owner.promptEditor.computeHeight(area.width, -1);
      // For example, with height 600, rows 30 high each and spacing 16: free = 600-60-64 = 476, so
      // maxInput is 238. A three-line minimum of 60 and a preferred height of 400 give an input of
      // 238 and a body of 238, with the scroll bar shown. minInput never exceeds maxInput, so
      // clamp cannot throw.
      int inputHeight = Math.clamp(preferredInput, minInput, maxInput);
      int bodyHeight = freeHeight - inputHeight;
      int bodyTop = area.y + topSize.y + this.spacing;
      int bottomTop = bodyTop + bodyHeight + this.spacing;
      int inputTop = bottomTop + bottomSize.y + this.spacing;
      Sizes.setBounds(area.x, area.y, area.width, topSize.y, this.topPanel);
      Sizes.setBounds(area.x, bodyTop, area.width, bodyHeight, this.owner.body);
      Sizes.setBounds(area.x, bottomTop, area.width, bottomSize.y, this.bottomPanel);
      Sizes.setBounds(area.x, inputTop, area.width, inputHeight, this.owner.promptEditor.getControl());
      this.owner.promptEditor.setScrollBarVisible(preferredInput > inputHeight);
    }
  }
}
