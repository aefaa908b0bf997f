/*
 * Converts Markdown text to an HTML string, using one commonmark parser and one HTML renderer that
 * are built once with default options and shared by every call.
 */
package norterex;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jetbrains.annotations.NotNull;

/**
 * Markdown to HTML, with commonmark.
 */
final class MarkdownRenderer {

	private static final Parser PARSER = Parser.builder().build();
	private static final HtmlRenderer RENDERER = HtmlRenderer.builder().build();

	private MarkdownRenderer() {
	}

	@NotNull
	static String toHtml(@NotNull String markdown) {
		return RENDERER.render(PARSER.parse(markdown));
	}
}
