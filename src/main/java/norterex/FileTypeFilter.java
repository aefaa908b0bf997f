package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file type a file chooser offers, such as "Executables" with "*.exe;*.cmd".
 */
public record FileTypeFilter(@NotNull String description, @NotNull String patterns) {
}
