package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The result of a repository query: the value found (may be {@code null}), and whether the query
 * got through.
 */
public record FetchOutcome(@Nullable String value, boolean success) {
}
