/*
 * Loads the word list once into a shared lowercase set and adds a line style listener to the
 * widget. The listener marks each run of two or more letters missing from the set with an error
 * underline. Lookups ignore case, so Hello matches hello. An empty or missing list means no
 * listener is added.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Underlines the words of a text that the system's word list ({@code /usr/share/dict/words})
 * does not know; without a word list nothing is marked.
 */
final class SpellChecker {

	/**
	 * \p{L} matches letters of any script. Digits and apostrophes split words, so don't yields
	 * don, and the single t is skipped.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{L}{2,}");
	/**
	 * Filled once under the synchronized getWords and shared by every checker.
	 */
	private static Set<String> words;

	SpellChecker(@NotNull StyledText text) {
		final Set<String> known = getWords();
		if (known.isEmpty()) {
			return;
		}
		text.addLineStyleListener(event -> {
			final List<StyleRange> styles = new ArrayList<>();
			final Matcher matcher = WORD.matcher(event.lineText);
			while (matcher.find()) {
				if (!known.contains(matcher.group().toLowerCase(Locale.ROOT))) {
					final StyleRange style = new StyleRange();
					// StyleRange offsets count from the start of the document. A word at column 4
					// of a line starting at offset 120 begins at 124.
					style.start = event.lineOffset + matcher.start();
					style.length = matcher.end() - matcher.start();
					style.underline = true;
					style.underlineStyle = SWT.UNDERLINE_ERROR;
					styles.add(style);
				}
			}
			// The ranges are in ascending order, as find returns them; a line with no unknown
			// words gets an empty array.
			event.styles = styles.toArray(StyleRange[]::new);
		});
	}

	@NotNull
	private static synchronized Set<String> getWords() {
		if (words == null) {
			words = new HashSet<>();
			try {
				// readAllLines decodes as UTF-8 and reads the whole file before returning. A read
				// failure leaves the set empty for the rest of the run, because words is no longer
				// null.
				for (String word : Files.readAllLines(Path.of("/usr/share/dict/words"))) {
					words.add(word.toLowerCase(Locale.ROOT));
				}
			}
			catch (IOException ignored) {
				// no word list: nothing is marked
			}
		}
		return words;
	}
}
