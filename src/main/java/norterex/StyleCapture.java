/*
 * LineStyle that only records colors, so code can ask a styler what colors it would give a line.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class StyleCapture implements LineStyle {
    LineColors captured;

    @Override
    public void setColor(Color color) {
        captured = LineColors.of(color);
    }

    @Override
    public void setStrong(boolean strong) {
    }

    @Override
    public void setDimmed(boolean dimmed) {
    }

    /**
     * The layer always reads 0, and the other setters do nothing.
     */
    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void setLayer(int layer) {
    }

    @Override
    public void setHoverKind(HoverKind kind) {
    }

    @Override
    public void setColors(LineColors colors) {
        captured = colors;
    }
}
