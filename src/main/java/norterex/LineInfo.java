package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * What a line of the rendered agent output stands for: the header of a run (a prompt, which
 * collapses and expands the run) or the animated line of a running one.
 */
public final class LineInfo {

	@NotNull
	private final String sectionId;
	private final int type;
	@NotNull
	private final String text;
	private final boolean expanded;
	final int hiddenLines;

	LineInfo(@NotNull String sectionId, int type, @NotNull String text, boolean expanded, int hiddenLines) {
		this.sectionId = sectionId;
		this.type = type;
		this.text = text;
		this.expanded = expanded;
		this.hiddenLines = hiddenLines;
	}

	@NotNull
	public String sectionId() {
		return sectionId;
	}

	public boolean isCollapsible() {
		return type == LineTypes.PROMPT;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isPrompt() {
		return type == LineTypes.PROMPT;
	}

	/**
	 * @return the {@link PromptEntry} whose prompt the line shows
	 */
	@NotNull
	public String getPromptId() {
		return sectionId;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the line's text without its marker, as a screen reader reads it
	 */
	@NotNull
	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LineInfo other && sectionId.equals(other.sectionId) && type == other.type && text.equals(other.text)
		       && expanded == other.expanded && hiddenLines == other.hiddenLines;
	}

	@Override
	public int hashCode() {
		return Objects.hash(sectionId, type, text, expanded);
	}
}
