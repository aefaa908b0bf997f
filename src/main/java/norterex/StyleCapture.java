package norterex;

import org.eclipse.swt.graphics.Color;

class StyleCapture implements LineStyle {
    LineColors captured;

    @Override
    public void setColor(Color c) {
        captured = LineColors.of(c);
    }

    @Override
    public void setStrong(boolean b) {
    }

    @Override
    public void setDimmed(boolean b) {
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void setLayer(int i) {
    }

    @Override
    public void setHoverKind(HoverKind kind) {
    }

    @Override
    public void setColors(LineColors s) {
        captured = s;
    }
}
