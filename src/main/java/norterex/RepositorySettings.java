package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The repository's Git configuration ({@code git config --list}), by key.
 */
public record RepositorySettings(@NotNull Map<String, String> config) {
}
