package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow branch categories of a repository, from its {@code gitflow.*} configuration: the
 * master and develop branch names and the feature, release, hotfix and support prefixes.
 */
public final class GitFlowBranchTypes {
	private final Map<String, String> config;

	GitFlowBranchTypes(@NotNull Map<String, String> config) {
		this.config = config;
	}

	/**
	 * Reads the repository's Git-Flow configuration; null if it has none (no develop branch set).
	 */
	@Nullable
	public static GitFlowBranchTypes load(@NotNull File repository) throws IOException {
		final Map<String, String> config = new HashMap<>();
		for (String line : CommitGraph.git(repository, "config", "--list").split("\n")) {
			final int equals = line.indexOf('=');
			if (line.startsWith("gitflow.") && equals > 0) {
				config.put(line.substring(0, equals), line.substring(equals + 1).trim());
			}
		}
		return config.containsKey("gitflow.branch.develop") ? new GitFlowBranchTypes(config) : null;
	}

	public boolean isDevelop(@NotNull GitRef ref, boolean includeRemote) {
		return isBranch(ref, "gitflow.branch.develop", includeRemote);
	}

	public boolean isMaster(@NotNull GitRef ref, boolean includeRemote) {
		return isBranch(ref, "gitflow.branch.master", includeRemote);
	}

	public boolean isFeature(@NotNull GitRef ref) {
		return hasPrefix(ref, "gitflow.prefix.feature");
	}

	public boolean isRelease(@NotNull GitRef ref) {
		return hasPrefix(ref, "gitflow.prefix.release");
	}

	public boolean isHotfix(@NotNull GitRef ref) {
		return hasPrefix(ref, "gitflow.prefix.hotfix");
	}

	public boolean isSupport(@NotNull GitRef ref) {
		return hasPrefix(ref, "gitflow.prefix.support");
	}

	private boolean isBranch(@NotNull GitRef ref, @NotNull String key, boolean includeRemote) {
		final String branch = branchName(ref, includeRemote);
		return branch != null && branch.equals(config.get(key));
	}

	private boolean hasPrefix(@NotNull GitRef ref, @NotNull String key) {
		final String prefix = config.get(key);
		final String branch = branchName(ref, true);
		return prefix != null && !prefix.isEmpty() && branch != null && branch.startsWith(prefix);
	}

	/** The branch name of a local or (if included) remote-tracking branch ref, else null. */
	@Nullable
	private static String branchName(@NotNull GitRef ref, boolean includeRemote) {
		final String name = ref.getName();
		if (name.startsWith("refs/heads/")) {
			return name.substring("refs/heads/".length());
		}
		if (includeRemote && name.startsWith("refs/remotes/")) {
			final int slash = name.indexOf('/', "refs/remotes/".length());
			return slash > 0 ? name.substring(slash + 1) : null;
		}
		return null;
	}
}
