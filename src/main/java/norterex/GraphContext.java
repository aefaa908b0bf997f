/*
 * Supplies a graph build with the repository's commits, refs, branches, remotes, stashes and
 * settings, plus the cache key the build belongs to. Head ref, branch infos, Git-Flow branch types
 * and submodule info are nullable, so callers must handle their absence.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data which is used for all the Graph computation.
 */
public interface GraphContext
{
	@NotNull
	Repository getRepository();

	boolean isBare();

	boolean hasSubmodules();

	@NotNull
	Set<String> getRefNames();

	@NotNull
	CommitStore getCommitStore();

	@NotNull
	List<GraphCommit> getCommits();

	@NotNull
	GraphSettings getGraphSettings();

	@NotNull
	RefStore getRefStore();

	@Nullable
	BranchInfo getCurrentBranch();

	@Nullable
	BranchInfo getTrackedBranch();

	@Nullable
	BranchInfo getPushBranch();

	@Nullable
	GitRef getHeadRef();

	@NotNull
	Map<String, GitRef> getRefMap();

	@NotNull
	RepositorySettings getSettings();

	@NotNull
	RemoteRegistry getRemotes();

	@NotNull
	NodeFactory getNodeFactory();

	/**
	 * GitFlowBranchRank requires non-null branch types, so a null result here cannot be passed to
	 * it.
	 */
	@Nullable
	GitFlowBranchTypes getGitFlowBranchTypes();

	@NotNull
	StashList getStashes();

	@Nullable
	SubmoduleInfo getSubmoduleInfo();

	@NotNull
	GraphCacheKey getCacheKey();

	@NotNull
	LayoutMode getDefaultLayout();
}
