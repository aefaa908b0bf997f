package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The details of the Agents view for the window: tells its listeners, such as the launcher, the
 * repository and branches that the view shows.
 */
public final class AgentDetailsProvider {

	@NotNull
	private final Supplier<RepositoryTarget> target;
	@NotNull
	private final Consumer<Runnable> executeAsync;
	private final List<AgentStateListener> listeners = new CopyOnWriteArrayList<>();

	public AgentDetailsProvider(@NotNull AppContext context, @NotNull Supplier<RepositoryTarget> target, @NotNull AppContext.Dates dates,
	                            @NotNull ParentWindow window, @NotNull Consumer<Runnable> executeAsync, @NotNull AppServices services,
	                            @NotNull ListenerInstaller installer, @NotNull RepositoryModel model) {
		this.target = target;
		this.executeAsync = executeAsync;
		installer.install(this);
	}

	public void addListener(@NotNull AgentStateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners, on the UI thread, the repository that the view shows now.
	 */
	public void update() {
		executeAsync.accept(() -> {
			final RepositoryTarget shown = target.get();
			final BranchFilter filter = new BranchFilter(shown);
			listeners.forEach(listener -> listener.onBranchChanged(shown, filter));
		});
	}
}
