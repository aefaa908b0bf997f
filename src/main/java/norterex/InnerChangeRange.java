package norterex;

/**
 * The source range of an inner change: start line and column, end line (exclusive) and end
 * column (exclusive).
 */
final class InnerChangeRange {

	final int startLine;
	final int startColumn;
	final int endLine;
	final int endColumn;

	InnerChangeRange(int startLine, int startColumn, int endLine, int endColumn) {
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}
}
