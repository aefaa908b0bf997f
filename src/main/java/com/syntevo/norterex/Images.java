/*
 * Builds the toolbar's filter image on first use: a 16×16, 1-bit image whose pixels are all
 * transparent. The image is kept in a static field, and a call after it is disposed builds a new
 * one.
 */
package com.syntevo.norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Toolbar images. The art is missing, so they are blank placeholder images.
 */
public final class Images {
	private static Image filter;

	private Images() {
	}

	@NotNull
	public static Image filterImage() {
		if (filter == null || filter.isDisposed()) {
			final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
			data.transparentPixel = 0;
			filter = new Image(Display.getCurrent(), data);
		}
		return filter;
	}
}
