package norterex;

/**
 * A run of changed tokens: from (startLine, startColumn) to (endLine, endColumn), the end column
 * exclusive.
 */
final class TokenRange {

	private final int startLine;
	private final int endLine;
	private final int startColumn;
	private final int endColumn;

	TokenRange(int startLine, int endLine, int startColumn, int endColumn) {
		this.startLine = startLine;
		this.endLine = endLine;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
	}

	int getStartLine() {
		return startLine;
	}

	int getEndLine() {
		return endLine;
	}

	int getStartColumn() {
		return startColumn;
	}

	int getEndColumn() {
		return endColumn;
	}
}
