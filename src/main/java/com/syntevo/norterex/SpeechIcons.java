/*
 * Gives the microphone icon for the enabled or disabled state. These are two separate 16×16
 * images, both fully transparent, built on first use and shared through static fields.
 */
package com.syntevo.norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The microphone icons. The art is missing, so both are blank placeholder images.
 */
public final class SpeechIcons {

	private static Image enabledIcon;
	private static Image disabledIcon;

	private SpeechIcons() {
	}

	@NotNull
	public static Image get(boolean enabled) {
		// Both images are built together, and only the enabled one's state decides when; once
		// enabledIcon is disposed, the next call replaces the pair.
		if (enabledIcon == null || enabledIcon.isDisposed()) {
			enabledIcon = blank();
			disabledIcon = blank();
		}
		return enabled ? enabledIcon : disabledIcon;
	}

	@NotNull
	private static Image blank() {
		final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
		data.transparentPixel = 0;
		return new Image(Display.getCurrent(), data);
	}
}
