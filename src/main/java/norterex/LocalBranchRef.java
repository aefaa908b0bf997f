package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch under refs/heads; agent branches are those an agent run works on (refs/heads/agent/...).
 */
public final class LocalBranchRef extends BranchRef {
	public LocalBranchRef(@NotNull String name, @NotNull String commitId) {
		super(name, commitId, null);
	}

	public boolean isAgentBranch() {
		return getName().startsWith("refs/heads/agent/");
	}
}
