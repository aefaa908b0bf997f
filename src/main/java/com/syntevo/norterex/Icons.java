/*
 * Hands out 16×16 icons as SWT images, built on first use and kept in static fields until
 * disposed, when the next call builds a new one. Each is a 1-bit, two-colour image whose pixels
 * all start at index 0, which is set transparent, so it draws nothing. The GitLab icon has its own
 * field; the other getters share the blanks map by name.
 */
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
	/**
	 * Keyed by the name each getter passes; a disposed entry is replaced on its next request.
	 */
	private static final java.util.Map<String, Image> blanks = new java.util.HashMap<>();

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

	@NotNull
	public static Image getPromptsIcon() {
		return blank("prompts");
	}

	@NotNull
	public static Image getSteerIcon() {
		return blank("steer");
	}

	@NotNull
	public static Image getStartIcon() {
		return blank("start");
	}

	@NotNull
	public static Image getStopIcon() {
		return blank("stop");
	}

	@NotNull
	private static Image blank(@NotNull String name) {
		final Image cached = blanks.get(name);
		if (cached != null && !cached.isDisposed()) {
			return cached;
		}
		// A new ImageData is zero-filled, so with transparentPixel 0 every pixel is transparent.
		final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
		data.transparentPixel = 0;
		// Display.getCurrent() is null on a thread that is not a UI thread.
		final Image image = new Image(Display.getCurrent(), data);
		blanks.put(name, image);
		return image;
	}
}
