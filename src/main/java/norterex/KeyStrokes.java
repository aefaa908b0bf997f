package norterex;

import org.eclipse.swt.SWT;

/**
 * Key strokes as SWT accelerators: modifier bits plus key code.
 */
public final class KeyStrokes {
	private KeyStrokes() {
	}

	public static int create(int modifiers, int keyCode) {
		return (modifiers & SWT.MODIFIER_MASK) | keyCode;
	}
}
