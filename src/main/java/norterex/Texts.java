package norterex;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * User-visible texts: the English text is the key of its translation in the {@code norterex.texts}
 * bundle, when there is one.
 */
public final class Texts {

	private Texts() {
	}

	@NotNull
	public static String localize(@NotNull String text) {
		try {
			return ResourceBundle.getBundle("norterex.texts").getString(text);
		}
		catch (MissingResourceException e) {
			return text;
		}
	}
}
