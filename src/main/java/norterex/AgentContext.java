package norterex;

import java.time.Clock;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What agent conversations work with: the thread they run on (its guard and executor), the agents
 * and their configuration, the program's agent runs, and the storage of finished processes.
 */
public final class AgentContext {

	@NotNull
	private final Runnable threadGuard;
	@NotNull
	private final Executor executor;
	@NotNull
	private final AgentHost registry;
	@NotNull
	private final AgentBackendDetector configs;
	@NotNull
	private final EventBus eventBus;
	@NotNull
	private final StateRegistry stateRegistry = new StateRegistry();
	@NotNull
	private final ProcessStore processStore;
	@NotNull
	private final Clock clock;
	@NotNull
	private final BooleanSupplier notifyOnFinish;
	@Nullable
	private final String executionBranch;

	/**
	 * @param notifyOnFinish whether runs tell when they end
	 * @param executionBranch the branch agent runs work on, if any
	 */
	public AgentContext(@NotNull Runnable threadGuard, @NotNull Executor executor, @NotNull AgentHost registry,
	                    @NotNull AgentBackendDetector configs, @NotNull EventBus eventBus, @NotNull Clock clock,
	                    @NotNull BooleanSupplier notifyOnFinish, @Nullable String executionBranch) {
		this.threadGuard = threadGuard;
		this.executor = executor;
		this.registry = registry;
		this.configs = configs;
		this.eventBus = eventBus;
		this.clock = clock;
		this.notifyOnFinish = notifyOnFinish;
		this.executionBranch = executionBranch;
		processStore = new ProcessStore(registry);
	}

	@NotNull
	public Runnable getThreadGuard() {
		return threadGuard;
	}

	@NotNull
	public Executor getExecutor() {
		return executor;
	}

	/**
	 * @return the agents, which also start the runs
	 */
	@NotNull
	public AgentHost getStorage() {
		return registry;
	}

	/**
	 * @return the agents, which also tell how their output is read
	 */
	@NotNull
	public AgentHost getRegistry() {
		return registry;
	}

	@NotNull
	public AgentBackendDetector getConfigs() {
		return configs;
	}

	@NotNull
	public EventBus getEventBus() {
		return eventBus;
	}

	@NotNull
	public StateRegistry getStateRegistry() {
		return stateRegistry;
	}

	@NotNull
	public ProcessStore getProcessStore() {
		return processStore;
	}

	@NotNull
	public Clock getClock() {
		return clock;
	}

	@NotNull
	public BooleanSupplier getNotifyOnFinish() {
		return notifyOnFinish;
	}

	@Nullable
	public String getExecutionBranch() {
		return executionBranch;
	}
}
