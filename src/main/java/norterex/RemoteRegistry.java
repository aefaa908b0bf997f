package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The remotes of a repository ({@code git remote -v}): the fetch URL by remote name.
 */
public record RemoteRegistry(@NotNull Map<String, String> fetchUrls) {
}
