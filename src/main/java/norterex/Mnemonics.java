package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a control's text from a new label, keeping the mnemonic of its original text where the
 * new label has that letter.
 */
public final class Mnemonics {

	/**
	 * @return the text with its ampersands doubled, to show as is in a button, label or link
	 */
	@NotNull
	public static String escape(@NotNull String text) {
		return text.replace("&", "&&");
	}

	private String original = "";
	private String label = "";

	public void setOriginal(@NotNull String original) {
		this.original = original;
	}

	public void setLabel(@NotNull String label) {
		this.label = label;
	}

	@NotNull
	public String build() {
		final int ampersand = original.indexOf('&');
		if (ampersand < 0 || ampersand + 1 >= original.length() || label.indexOf('&') >= 0) {
			return label;
		}
		final int at = label.toLowerCase().indexOf(Character.toLowerCase(original.charAt(ampersand + 1)));
		return at < 0 ? label : label.substring(0, at) + '&' + label.substring(at);
	}
}
