package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The submodules that {@code .gitmodules} declares: the path by submodule name.
 */
public record SubmoduleInfo(@NotNull Map<String, String> paths) {
}
