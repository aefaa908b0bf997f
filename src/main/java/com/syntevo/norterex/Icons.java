package com.syntevo.norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's icons. The art is missing, so they are blank placeholder images.
 */
public final class Icons {

	private static Image gitLabIcon;

	private Icons() {
	}

	@NotNull
	public static Image getGitLabIcon() {
		if (gitLabIcon == null || gitLabIcon.isDisposed()) {
			final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
			data.transparentPixel = 0;
			gitLabIcon = new Image(Display.getCurrent(), data);
		}
		return gitLabIcon;
	}
}
