/*
 * Keeps each commit's tooltip text once it is made, so the text function runs only on the first
 * request for a commit.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The tooltip texts made so far, by commit.
 */
public final class TooltipCache {
	private final Map<GraphCommit, String> texts = new HashMap<>();

	@NotNull
	public String get(@NotNull GraphCommit commit, @NotNull Function<GraphCommit, String> text) {
		return texts.computeIfAbsent(commit, text);
	}
}
