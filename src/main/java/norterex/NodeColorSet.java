package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The palette of branch colours; branch i takes colour i, round the palette.
 */
public final class NodeColorSet {
	/** Colours that tell neighbouring branches apart. */
	public static final NodeColorSet DEFAULT = new NodeColorSet(
		new Color(0x1f, 0x77, 0xb4), new Color(0x2c, 0xa0, 0x2c), new Color(0xd6, 0x27, 0x28), new Color(0x94, 0x67, 0xbd),
		new Color(0xff, 0x7f, 0x0e), new Color(0x17, 0xbe, 0xcf), new Color(0x8c, 0x56, 0x4b), new Color(0xe3, 0x77, 0xc2));

	private final LineColors[] colors;

	public NodeColorSet(@NotNull Color... colors) {
		this.colors = new LineColors[colors.length];
		for (int i = 0; i < colors.length; i++) {
			this.colors[i] = LineColors.of(colors[i]);
		}
	}

	@NotNull
	public LineColors get(int index) {
		return colors[Math.floorMod(index, colors.length)];
	}
}
