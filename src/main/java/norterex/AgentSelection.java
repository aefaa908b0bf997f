/*
 * Immutable snapshot of a selection of head, branches, tags, commits and users, with its flags
 * computed once in the constructor. The lists are copied, so the getters return unmodifiable lists
 * independent of the caller's. The single-item accessors go through pickRef, which returns an item
 * only when one kind is selected with exactly one element, or the head alone.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentSelection {
    /**
     * No head and no items, so pickRef-based accessors and getSingleCommit return null, getAllRefs
     * is empty and every flag is false.
     */
    public static final AgentSelection EMPTY = new AgentSelection(
            null,
            Collections.emptyList(),
            Collections.emptyList(),
            Collections.emptyList(),
            Collections.emptyList(),
            Collections.emptyList(),
            false,
            false,
            false
    );
    @Nullable
    private final HeadRef head;
    private final List<LocalBranchRef> localBranches;
    @NotNull
    private final List<BranchRef> remoteBranches;
    @NotNull
    private final List<GitRef> tags;
    @NotNull
    private final List<CommitItem> commits;
    @NotNull
    private final List<User> users;
    private final boolean onlyBranches;
    private final boolean onlyRemotes;
    private final boolean onlyTags;
    private final boolean flagged;
    private final boolean hasAgent;
    private final boolean busy;
    private final boolean active;
    public AgentSelection(@Nullable HeadRef head,
                            @NotNull List<LocalBranchRef> localBranches,
                            @NotNull List<BranchRef> remoteBranches,
                            @NotNull List<GitRef> tags,
                            @NotNull List<CommitItem> commits,
                            @NotNull List<User> users,
                            boolean flagged,
                            boolean busy,
                            boolean active) {
        this.head = head;
        this.busy = busy;
        this.active = active;
        // List.copyOf throws NullPointerException on a null list or null element and yields
        // unmodifiable lists.
        this.localBranches = List.copyOf(localBranches);
        this.remoteBranches = List.copyOf(remoteBranches);
        this.tags = List.copyOf(tags);
        this.flagged = flagged;
        // True when at least one local branch, remote branch or tag is selected and there are no
        // commits or users; e.g. two tags alone give true, one tag plus one commit gives false.
        this.onlyBranches = localBranches.size() + remoteBranches.size() + tags.size() > 0 && commits.isEmpty() && users.isEmpty();
        this.onlyRemotes = localBranches.size() + remoteBranches.size() + tags.size() + users.size() == 0 && commits.size() > 0;
        this.onlyTags = localBranches.size() + remoteBranches.size() + tags.size() + commits.size() == 0 && users.size() > 0;
        this.commits = List.copyOf(commits);
        this.users = List.copyOf(users);
        // Any head counts as an agent ref; otherwise the first local branch reporting itself an
        // agent branch sets it and stops the loop. Remote branches and tags are not checked.
        boolean hasAgent = head != null;
        for (LocalBranchRef branch : localBranches) {
            if (branch.isAgentBranch()) {
                hasAgent = true;
                break;
            }
        }
        this.hasAgent = hasAgent;
    }
    public boolean hasAgentRef() {
        return this.hasAgent;
    }
    public @Nullable BranchRef getCommitRef() {
        // Considers only the head, a single local branch or a single remote branch.
        return (BranchRef) this.pickRef(true, true, true, false, false);
    }
    public @Nullable GitRef getSingleRef() {
        // Tries every pickRef case in its order.
        return this.pickRef(true, true, true, true, true);
    }
    /**
     * The set merges equal refs, and each commit contributes its ref; the result is an
     * unmodifiable view of a fresh set.
     */
    public @NotNull Set<GitRef> getAllRefs() {
        Set<GitRef> refs = new HashSet<>();
        if (this.head != null) {
            refs.add(this.head);
        }

        refs.addAll(this.localBranches);
        refs.addAll(this.remoteBranches);
        refs.addAll(this.tags);
        this.commits.forEach((commit) -> refs.add(commit.getRef()));
        return Collections.unmodifiableSet(refs);
    }
    public int getLocalCount() {
        return this.localBranches.size();
    }
    public @NotNull List<LocalBranchRef> getLocalBranches() {
        return this.localBranches;
    }
    public @NotNull List<BranchRef> getRemoteBranches() {
        return this.remoteBranches;
    }
    public @NotNull List<GitRef> getTags() {
        return this.tags;
    }
    public @Nullable StashRef getStash() {
        return this.pickRef(false, false, false, true, false) instanceof StashRef stash ? stash : null;
    }
    public @Nullable CommitItem getSingleCommit() {
        // Null for zero commits and for more than one.
        return this.commits.size() == 1 ? this.commits.getFirst() : null;
    }
    public @NotNull List<CommitItem> getCommits() {
        return this.commits;
    }
    public @Nullable User getUser() {
        return IterableUtil.singleOrNull(this.users);
    }
    public boolean isOnlyBranches() {
        return this.onlyBranches;
    }
    public boolean isOnlyRemotes() {
        return this.onlyRemotes;
    }
    public boolean isOnlyTags() {
        return this.onlyTags;
    }
    public boolean isFlagged() {
        return this.flagged;
    }
    public boolean isBusy() {
        return this.busy;
    }
    public boolean isActive() {
        return this.active;
    }
    /**
     * Checks the cases in order and returns the first match: the head with no branches, tags or
     * commits, then exactly one local branch, exactly one remote branch, exactly one tag gated by
     * the stash flag, and finally exactly one commit's ref. Users never affect the result.
     * Example: a head plus one local branch fails the head case because locals are non-empty, so
     * the local case returns that branch; two local branches match nothing and give null.
     */
    private @Nullable GitRef pickRef(boolean head, boolean local, boolean remote, boolean stash, boolean other) {
        if (head &&
                this.head != null &&
                this.localBranches.isEmpty() &&
                this.remoteBranches.isEmpty() &&
                this.tags.isEmpty() &&
                this.commits.isEmpty()
        ) {
            return this.head;
        }
        else if (local &&
                this.localBranches.size() == 1 &&
                this.remoteBranches.isEmpty() &&
                this.tags.isEmpty() &&
                this.commits.isEmpty()
        ) {
            return this.localBranches.getFirst();
        }
        else if (remote &&
                this.localBranches.isEmpty() &&
                this.remoteBranches.size() == 1 &&
                this.tags.isEmpty() &&
                this.commits.isEmpty()
        ) {
            return this.remoteBranches.getFirst();
        }
        else if (stash &&
                this.localBranches.isEmpty() &&
                this.remoteBranches.isEmpty() &&
                this.tags.size() == 1 &&
                this.commits.isEmpty()
        ) {
            return this.tags.getFirst();
        }
        else {
            return other &&
                    this.localBranches.isEmpty() &&
                    this.remoteBranches.isEmpty() &&
                    this.tags.isEmpty() &&
                    this.commits.size() == 1 ? this.commits.getFirst().getRef() : null;
        }
    }
}
