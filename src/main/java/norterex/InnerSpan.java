package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An inner (token) change on one line of a side: columns [startOffset, endOffset] (inclusive),
 * and where the matching text of the other side stands: line otherLine, columns [otherStart,
 * otherEnd).
 */
final class InnerSpan {

	private final int line;
	private final TokenRange tokens;
	final int otherLine;
	final int otherStart;
	final int otherEnd;

	InnerSpan(int line, int start, int end, int otherLine, int otherStart, int otherEnd) {
		this.line = line;
		this.tokens = new TokenRange(line, line, start, end);
		this.otherLine = otherLine;
		this.otherStart = otherStart;
		this.otherEnd = otherEnd;
	}

	int getStartOffset() {
		return tokens.getStartColumn();
	}

	int getEndOffset() {
		return tokens.getEndColumn() - 1;
	}

	@NotNull
	TokenRange getTokens() {
		return tokens;
	}

	int getLine() {
		return line;
	}
}
