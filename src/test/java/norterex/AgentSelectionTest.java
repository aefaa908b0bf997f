/*
 * Checks AgentSelection's queries over selections built from a fixed set of refs: HEAD, a main and
 * an agent/ local branch, a remote branch, a tag and a stash. The helper fills only head and the
 * first three ref lists, leaving commits, the next list and the three flags empty or false.
 * getSingleRef is null for several refs and returns the lone tag or commit otherwise; getCommitRef
 * gives HEAD or a lone local branch but null for a bare commit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AgentSelectionTest {
	private final HeadRef head = new HeadRef("c1", "refs/heads/main");
	private final LocalBranchRef main = new LocalBranchRef("refs/heads/main", "c1");
	/**
	 * The only ref under refs/heads/agent/; a selection holding it has an agent ref, while main
	 * alone does not.
	 */
	private final LocalBranchRef agent = new LocalBranchRef("refs/heads/agent/fix", "c2");
	private final BranchRef remote = new BranchRef("refs/remotes/origin/main", "c1", null);
	private final GitRef tag = new GitRef("refs/tags/v1", "c3", null);
	private final StashRef stash = new StashRef("stash@{0}", "c4");

	@Test
	void queriesOnBranchesTagAndStash() {
		final AgentSelection branches = selection(null, List.of(main, agent), List.of(remote), List.of(tag));
		assertEquals(Set.of(main, agent, remote, tag), branches.getAllRefs());
		assertTrue(branches.hasAgentRef() && branches.isOnlyBranches());
		assertNull(branches.getSingleRef());

		final AgentSelection oneTag = selection(null, List.of(), List.of(), List.of(tag));
		assertSame(tag, oneTag.getSingleRef());
		assertNull(oneTag.getStash());
		// The stash goes into the tags list, yet getStash still picks it out.
		assertSame(stash, selection(null, List.of(), List.of(), List.of(stash)).getStash());

		assertSame(head, selection(head, List.of(), List.of(), List.of()).getCommitRef());
		final AgentSelection local = selection(null, List.of(main), List.of(), List.of());
		assertSame(main, local.getCommitRef());
		assertFalse(local.hasAgentRef());
		final CommitItem commit = new CommitItem(new GitRef("c5", "c5", null));
		// The fifth list holds commit items; one commit alone gives its ref as the single ref but
		// no commit ref.
		final AgentSelection commits = new AgentSelection(null, List.of(), List.of(), List.of(), List.of(commit), List.of(), false, false, false);
		assertSame(commit.getRef(), commits.getSingleRef());
		assertNull(commits.getCommitRef());
	}

	private static AgentSelection selection(HeadRef head, List<LocalBranchRef> local, List<BranchRef> remote, List<GitRef> tags) {
		return new AgentSelection(head, local, remote, tags, List.of(), List.of(), false, false, false);
	}
}
