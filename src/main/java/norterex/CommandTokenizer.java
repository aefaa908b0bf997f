package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits an argument text like a shell does (blanks separate, single and double quotes group,
 * backslash escapes) and fills in {@code ${name}} variables.
 */
public final class CommandTokenizer {

	private CommandTokenizer() {
	}

	/**
	 * @return the names of the variables the text refers to, in order
	 */
	@NotNull
	public static List<String> variableNames(@NotNull String text) throws ParseException {
		final List<String> names = new ArrayList<>();
		split(text, name -> {
			names.add(name);
			return "";
		}, "");
		return names;
	}

	/**
	 * @param resolver     gives a variable's value, or {@code null} when it has none
	 * @param defaultValue used for a variable without value; {@code null} makes such a variable an error
	 * @return the arguments with the variables filled in
	 */
	@NotNull
	public static List<String> tokenize(@NotNull String text, @NotNull Function<String, String> resolver, @Nullable String defaultValue) throws ParseException {
		return split(text, resolver, defaultValue);
	}

	@NotNull
	public static String placeholder(@NotNull String name) {
		return "${" + name + "}";
	}

	@NotNull
	public static String toVariable(@NotNull String name) {
		return placeholder(name);
	}

	@NotNull
	public static String quote(@NotNull String name) {
		return "'" + placeholder(name) + "'";
	}

	@NotNull
	private static List<String> split(@NotNull String text, @NotNull Function<String, String> resolver, @Nullable String defaultValue) throws ParseException {
		final List<String> tokens = new ArrayList<>();
		final StringBuilder token = new StringBuilder();
		boolean inToken = false;
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			final char ch = text.charAt(i);
			if (ch == '$' && quote != '\'' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
				final int end = text.indexOf('}', i + 2);
				if (end < 0) {
					throw new ParseException("Variable at position " + (i + 1) + " is not closed.", i);
				}
				final String name = text.substring(i + 2, end).trim();
				if (name.isEmpty()) {
					throw new ParseException("Variable at position " + (i + 1) + " has no name.", i);
				}
				String value = resolver.apply(name);
				if (value == null) {
					if (defaultValue == null) {
						throw new ParseException("Variable " + placeholder(name) + " has no value.", i);
					}
					value = defaultValue;
				}
				token.append(value);
				inToken = true;
				i = end;
			}
			else if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
				else if (ch == '\\' && quote == '"' && i + 1 < text.length()) {
					token.append(text.charAt(++i));
				}
				else {
					token.append(ch);
				}
			}
			else if (ch == '\'' || ch == '"') {
				quote = ch;
				inToken = true;
			}
			else if (ch == '\\' && i + 1 < text.length()) {
				token.append(text.charAt(++i));
				inToken = true;
			}
			else if (Character.isWhitespace(ch)) {
				if (inToken) {
					tokens.add(token.toString());
					token.setLength(0);
					inToken = false;
				}
			}
			else {
				token.append(ch);
				inToken = true;
			}
		}
		if (quote != 0) {
			throw new ParseException("Quote " + quote + " is not closed.", text.length());
		}
		if (inToken) {
			tokens.add(token.toString());
		}
		return tokens;
	}
}
