/*
 * Lowercases a filter text and binds it to the calling thread for the span of one supplier call.
 * Node tests made during that call match against it.
 */
package norterex;

import java.util.Locale;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Matches graph nodes against the filter text in effect on the current thread: the commit's id,
 * message and ref names, ignoring case.
 */
public final class NodeMatcher {
	private static final ThreadLocal<String> TEXT = new ThreadLocal<>();

	private NodeMatcher() {
	}

	static <T> T withText(@NotNull String text, @NotNull Supplier<T> supplier) {
		TEXT.set(text.toLowerCase(Locale.ROOT));
		try {
			return supplier.get();
		}
		finally {
			// Removing in finally means the text is gone once withText returns or throws, so later
			// calls on this thread see no text.
			TEXT.remove();
		}
	}

	public static boolean matches(@NotNull GraphNode node, boolean inverted) {
		final String text = TEXT.get();
		// With no text bound, every node matches, so the result is true, or false when inverted;
		// inverted flips the text match the same way.
		return (text == null || matchesText(node, text)) != inverted;
	}

	private static boolean matchesText(GraphNode node, String text) {
		final CommitInfo info = node.getCommit() instanceof GraphCommit commit ? commit.getCommitInfo() : null;
		// Only the commit id must start with the text; the message and ref names may contain it
		// anywhere.
		if (info != null && (info.getId().startsWith(text) || info.getMessage().toLowerCase(Locale.ROOT).contains(text))) {
			return true;
		}
		for (NodeRef ref : node.getRefs()) {
			if (ref.getRef().getName().toLowerCase(Locale.ROOT).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
