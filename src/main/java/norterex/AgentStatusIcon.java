/*
 * Paints a rounded filled status badge whose size follows a size level, optionally with a branch
 * badge drawn inside it. Width and height are fixed at construction; paint centres the fill
 * vertically in the row and restores the graphics context's colours and antialiasing afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class AgentStatusIcon implements PaintableIcon {

  /**
   * Read once at class initialization, so later changes to the property are not seen here.
   */
  private static final int iconMinHeight = new IconMinHeightProp().getValue();

  private final Color fillColor;
  private final Color strokeColor;
  private final boolean highlighted;
  private final boolean outlined;
  private final boolean showMarker;
  private final int width;
  private final int height;
  private final int size;

  public static int heightFor(int size) {
    // Example: with the default minimum height 12 and size 2, the height is 4 + 24 = 28.
    return 4 + iconMinHeight *size;
  }

  public static int widthFor(int size) {
    return 4 + BranchBadge.getWidth(size);
  }

  public AgentStatusIcon(Color fillColor, Color strokeColor, boolean highlighted, boolean outlined, boolean showMarker, int size) {
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.highlighted = highlighted;
    this.outlined = outlined;
    this.showMarker = showMarker;
    this.width = widthFor(size);
    this.height = heightFor(size);
    this.size = size;
  }

  @Override
  public void paint(int x, int y, int rowHeight, @NotNull GC gc) {
    // Never taller than the row minus 2 pixels; e.g. a 28-pixel icon in a 20-pixel row is drawn 18
    // high and offset (20 - 18) / 2 = 1 from the top.
    int iconHeight = Math.min(this.height, rowHeight - 2);

    Color oldForeground = gc.getForeground();
    Color oldBackground = gc.getBackground();
    int oldAntialias = gc.getAntialias();
    try {
      gc.setAntialias(SWT.ON);

      // Corner arc is 4 below 24 pixels of height and 6 from 24 up.
      int arc = iconHeight < 24 ? 4 : 6;

      gc.setBackground(fillColor);
      gc.fillRoundRectangle(x, y + (rowHeight - iconHeight) / 2, this.width + 1, iconHeight + 1, arc, arc);

      if (showMarker) {
        BranchBadge.paint(x + 2, y, this.width - 4, rowHeight, size, strokeColor, highlighted, outlined, gc);
      }
    } finally {
      // Runs even if drawing throws, so the shared GC is left as it was found.
      gc.setAntialias(oldAntialias);
      gc.setForeground(oldForeground);
      gc.setBackground(oldBackground);
    }
  }

  @Override
  public int getWidth() {
    return this.width;
  }

  @Override
  public int getHeight() {
    return this.height;
  }
}
