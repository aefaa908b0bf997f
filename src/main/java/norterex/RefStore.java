package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs loaded with the graph ({@code git for-each-ref}).
 */
public record RefStore(@NotNull List<GitRef> refs) {
}
