package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a repository's model with the git command line: HEAD, the number of its commits, the
 * commit graph up to the seeds' depth (at most {@code log.graph.refresh.commitLimit} commits), the
 * states of changed work tree files and, when asked, the hosting provider's state.
 */
public final class ModelRefresher {
	@NotNull private final StatusFilter statusFilter;
	@NotNull private final File refSource;
	@NotNull private final Function<Ref, String> formatter;
	@NotNull private final Supplier<HeadState> statusProvider;
	private final boolean withStatus;
	@NotNull private final ProviderResolver providerResolver;
	private final boolean withProviders;
	@Nullable private final CommitFilter filter;
	@NotNull private final FileStatusSource fileStatusSource;
	private boolean commitLimitReached;

	/**
	 * @param withStatus    whether the states of work tree files are loaded
	 * @param withProviders whether provider states are loaded
	 * @param filter        the filter the graph is shown with at first
	 */
	public ModelRefresher(@NotNull StatusFilter statusFilter, @NotNull File refSource, @NotNull Function<Ref, String> formatter, @NotNull Supplier<HeadState> statusProvider,
		@NotNull Executor executor, boolean withStatus, @NotNull ProviderResolver providerResolver, boolean withProviders, @Nullable CommitFilter filter,
		@NotNull FileStatusSource fileStatusSource, @NotNull StateListener stateListener, @NotNull NoteDetails refreshHooks) {
		this.statusFilter = statusFilter;
		this.refSource = refSource;
		this.formatter = formatter;
		this.statusProvider = statusProvider;
		this.withStatus = withStatus;
		this.providerResolver = providerResolver;
		this.withProviders = withProviders;
		this.filter = filter;
		this.fileStatusSource = fileStatusSource;
	}

	public static boolean matchesSeeds(@NotNull Model model, @NotNull GraphSeeds seeds) {
		return Objects.equals(model.getSeeds(), seeds);
	}

	/** Whether the model's graph holds what the seeds ask for. */
	public static boolean isGraphReusable(@NotNull Model model, @NotNull GraphSeeds seeds) {
		final LogGraph graph = model.getGraph();
		return graph != null && (graph.isFullyLoaded() || graph.seeds().depth() >= seeds.depth())
			&& (seeds.revision() == null || graph.findCommit(seeds.revision()) != null);
	}

	/** Whether the last graph would have had more commits than the limit allows. */
	public boolean isCommitLimitReached() {
		return commitLimitReached;
	}

	public void refreshProviders(@NotNull Model model, @NotNull RefreshTarget target, @NotNull ProviderState providerState, @NotNull CancelToken cancel,
		@NotNull BiConsumer<Model, Boolean> callback) throws DiffException {
		callback.accept(build(model, target, model.getHeadState(), model.getCommitSummary(), model.getGraph(), model.getFileStates(), providerState), true);
	}

	public void refreshGraph(@NotNull Model model, @NotNull GraphSeeds seeds, @NotNull RefreshTarget target, @NotNull CancelToken cancel,
		@NotNull BiConsumer<Model, Boolean> callback) throws DiffException {
		final HeadState head = statusProvider.get();
		callback.accept(build(model, target, head, loadSummary(head), loadGraph(seeds, head, model.getFileStates(), cancel), model.getFileStates(), model.getProviderState()), true);
	}

	/**
	 * @param seeds the seeds to load the graph from, or null to keep the model's graph
	 * @param paths the changed paths, or a {@link FileSelection} of the whole work tree
	 */
	public void refresh(@NotNull Model model, @Nullable GraphSeeds seeds, @NotNull RefreshTarget target, boolean seedsChanged, @NotNull Collection paths,
		@NotNull CancelToken cancel, @NotNull BiConsumer<Model, Boolean> callback) throws DiffException {
		final HeadState head = statusProvider.get();
		if (target.revision != null) {
			ModelManager.log.debug("refreshing to reveal " + formatter.apply(target.revision));
		}
		final Map<String, String> states = new HashMap<>(model.getFileStates());
		if (withStatus && head.getStatus() != HeadStatus.UNAVAILABLE) {
			try {
				final Map<String, String> loaded = fileStatusSource.load(refSource, paths, statusFilter);
				if (paths.stream().anyMatch(FileSelection.class::isInstance)) {
					states.clear();
				}
				else {
					for (Object path : paths) {
						states.remove(refSource.toPath().relativize(((java.nio.file.Path) path).toAbsolutePath()).toString());
					}
				}
				states.putAll(loaded);
			}
			catch (IOException e) {
				throw new DiffException(e.getMessage());
			}
		}
		// the working-tree row comes and goes with the changes of the work tree
		final LogGraph kept = model.getGraph();
		final LogGraph graph = seeds != null || kept == null || kept.graph().hasWorkingTreeChanges() == states.isEmpty()
			? loadGraph(seeds != null ? seeds : kept != null ? kept.seeds() : GraphSeeds.EMPTY, head, states, cancel) : kept;
		callback.accept(build(model, target, head, loadSummary(head), graph, states, model.getProviderState()), true);
	}

	@NotNull
	private Model build(@NotNull Model model, @NotNull RefreshTarget target, @Nullable HeadState head, @Nullable CommitSummary summary, @Nullable LogGraph graph,
		@NotNull Map<String, String> states, @NotNull ProviderState providerState) {
		ProviderState providers = providerState;
		final ProviderBase provider = withProviders && target.mode.isActive() ? providerResolver.resolve(head) : null;
		if (provider != null) {
			providers = provider.load(model);
		}
		return new Model(model.getPath(), model.getRoot(), target, head, summary, graph, states, providers, model.getCiState());
	}

	@Nullable
	private CommitSummary loadSummary(@NotNull HeadState head) throws DiffException {
		if (head.getStatus() != HeadStatus.OK || head.getHeadRef() == null) {
			return null;
		}
		try {
			return new CommitSummary(Integer.parseInt(CommitGraph.git(refSource, "rev-list", "--count", "HEAD").strip()), new BranchInfo(head.getHeadRef().name()));
		}
		catch (IOException | NumberFormatException e) {
			throw new DiffException(e.getMessage());
		}
	}

	@Nullable
	private LogGraph loadGraph(@NotNull GraphSeeds seeds, @NotNull HeadState head, @NotNull Map<String, String> states, @NotNull CancelToken cancel) throws DiffException {
		if (head.getStatus() == HeadStatus.UNAVAILABLE) {
			return null;
		}
		if (cancel.isCancelled()) {
			throw new CancelledException();
		}
		final int limit = new CommitLimitProp().getValue();
		commitLimitReached = seeds.depth() > limit;
		final int depth = Math.min(seeds.depth(), limit);
		try {
			final CommitGraph graph = CommitGraph.load(refSource, depth, !states.isEmpty());
			return new LogGraph(graph, seeds, new GraphHead(head.getHeadRef()), graph.getCommits().stream().filter(commit -> commit.getSyntheticInfo() == null).count() < depth, filter);
		}
		catch (IOException e) {
			throw new DiffException(e.getMessage());
		}
	}
}
