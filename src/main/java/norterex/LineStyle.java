package norterex;

import org.eclipse.swt.graphics.Color;

/**
 * How a graph line is drawn; the stylers set it.
 */
public interface LineStyle {
	void setColor(Color color);

	void setStrong(boolean strong);

	void setDimmed(boolean dimmed);

	/** Lines of lower layers are drawn over those of higher ones. */
	int getLayer();

	void setLayer(int layer);

	void setHoverKind(HoverKind kind);

	void setColors(LineColors colors);
}
