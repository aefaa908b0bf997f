/*
 * Holds an immutable snapshot of what is known of a repository: its path, work tree root, HEAD,
 * commit summary, log graph, file statuses, and provider and CI state. No method changes these
 * fields; the static with methods build a new model that copies every field and replaces one, so a
 * model already handed to views stays as it was. The only mutable field is the prepared flag, set
 * through markPrepared. It is not copied, so a model derived with a with method starts unprepared.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known of a repository: HEAD, the commit graph, the work tree's file states, and the
 * states of hosting providers and CI.
 */
public final class Model {
	@NotNull private final Path path;
	@Nullable private final RepositoryRoot root;
	@NotNull private final RefreshTarget snapshotId;
	@Nullable private final HeadState head;
	@Nullable private final CommitSummary commitSummary;
	@Nullable private final LogGraph graph;
	@NotNull private final Map<String, String> fileStates;
	@NotNull private final ProviderState providerState;
	@Nullable private final CiState ciState;
	/**
	 * Volatile so a flag set on one thread is seen by readers on another without locking.
	 */
	private volatile boolean prepared;

	/**
	 * @param fileStates the status letters of the changed work tree files by path
	 */
	Model(@NotNull Path path, @Nullable RepositoryRoot root, @NotNull RefreshTarget snapshotId, @Nullable HeadState head, @Nullable CommitSummary commitSummary,
		@Nullable LogGraph graph, @NotNull Map<String, String> fileStates, @NotNull ProviderState providerState, @Nullable CiState ciState) {
		this.path = path;
		this.root = root;
		this.snapshotId = snapshotId;
		this.head = head;
		this.commitSummary = commitSummary;
		this.graph = graph;
		// Map.copyOf makes an unmodifiable copy, so later changes to the caller's map do not reach
		// the model; it throws on null keys or values.
		this.fileStates = Map.copyOf(fileStates);
		this.providerState = providerState;
		this.ciState = ciState;
	}

	/** A model of the folder that knows nothing yet. */
	@NotNull
	public static Model of(@NotNull Path path, @NotNull RefreshTarget target) {
		// Starts with no root, HEAD, summary, graph or CI state, an empty file map and
		// ProviderState.EMPTY, so isComplete is false until a model with HEAD and a graph is
		// built.
		return new Model(path, null, target, null, null, null, Map.of(), ProviderState.EMPTY, null);
	}

	@NotNull
	static Model withRoot(@NotNull Model model, @NotNull RepositoryRoot root) {
		return new Model(model.path, root, model.snapshotId, model.head, model.commitSummary, model.graph, model.fileStates, model.providerState, model.ciState);
	}

	@NotNull
	public static Model withProviderState(@NotNull Model model, @NotNull ProviderState state) {
		return new Model(model.path, model.root, model.snapshotId, model.head, model.commitSummary, model.graph, model.fileStates, state, model.ciState);
	}

	@NotNull
	public static Model withCiState(@NotNull Model model, @Nullable CiState state) {
		return new Model(model.path, model.root, model.snapshotId, model.head, model.commitSummary, model.graph, model.fileStates, model.providerState, state);
	}

	/** Marks the model as handed to the views. */
	public static void markPrepared(@NotNull Model model, boolean prepared) {
		model.prepared = prepared;
	}

	public boolean isPrepared() {
		return prepared;
	}

	@NotNull
	public RefreshTarget getSnapshotId() {
		return snapshotId;
	}

	@Nullable
	public RepositoryRoot getRoot() {
		return root;
	}

	@NotNull
	public Path getPath() {
		return path;
	}

	@Nullable
	public LogGraph getGraph() {
		return graph;
	}

	/** Whether HEAD, the graph and the file states are loaded. */
	public boolean isComplete() {
		// Only HEAD and the graph are checked here; the file map is never null, though it may be
		// empty.
		return head != null && graph != null;
	}

	@Nullable
	public HeadState getHeadState() {
		return head;
	}

	@Nullable
	public CommitSummary getCommitSummary() {
		return commitSummary;
	}

	@Nullable
	public GraphSeeds getSeeds() {
		// Null while no graph is loaded.
		return graph != null ? graph.seeds() : null;
	}

	@NotNull
	public Map<String, String> getFileStates() {
		return fileStates;
	}

	@NotNull
	public ProviderState getProviderState() {
		return providerState;
	}

	@Nullable
	public CiState getCiState() {
		return ciState;
	}

	@Override
	public String toString() {
		return "Model(" + path + ", " + snapshotId + ")";
	}
}
