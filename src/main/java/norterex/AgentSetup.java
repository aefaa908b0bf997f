package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The coding agents of a window: the backend registry, their configuration in {@code ai.yml} under the
 * settings folder, the Preferences dialog, and the notice of a detected agent at start.
 */
final class AgentSetup {

	private static final ActionLog LOG = Resources.getLogger("norterex.agent.setup");

	@NotNull
	private final ParentWindow window;
	@NotNull
	private final AgentBackendRegistry host = AgentBackendRegistry.createDefault();
	@NotNull
	private final LabelRegistry labels = new LabelRegistry();
	@NotNull
	private final AgentBackendDetector detector;
	@NotNull
	private final Executor executor;

	@NotNull
	private final List<PreferencesDialog.Page> otherPages;
	@NotNull
	private final EventBus runs = new EventBus();

	AgentSetup(@NotNull ParentWindow window, @NotNull Executor executor, @NotNull List<PreferencesDialog.Page> otherPages) {
		this.window = window;
		this.executor = executor;
		this.otherPages = otherPages;
		final Path folder = Settings.inUserHome().getFolder();
		final Path file = folder.resolve("ai.yml");
		ConfigNode loaded;
		try {
			loaded = ConfigNode.load(file);
		}
		catch (IOException | RuntimeException e) {
			LOG.error("cannot read " + file, e);
			loaded = new ConfigNode(new LinkedHashMap<>(), file);
		}
		detector = new AgentBackendDetector(host, host, loaded, folder);
		AgentBackendRegistry.registerLabels(labels);
	}

	/**
	 * @return the agent runs of the window
	 */
	@NotNull
	EventBus getRuns() {
		return runs;
	}

	/**
	 * @return the agent conversations of the repository, run on the window's display
	 */
	@NotNull
	RepositoryModel createModel(@NotNull Path repository) {
		final org.eclipse.swt.widgets.Display display = window.getShell().getDisplay();
		return new RepositoryModel(new AgentConversationManager(new AgentContext(Checks::assertUiThread, display::asyncExec, host, detector, runs,
				java.time.Clock.systemUTC(), () -> new BeepOnFinishProp().getValue(), null)), repository);
	}

	/**
	 * @return the agent types that are enabled in the Preferences
	 */
	@NotNull
	List<AgentType> getEnabledTypes() {
		return host.getAgentTypes().stream().filter(type -> getAgentSettings(type).isEnabled()).toList();
	}

	/**
	 * @return the agent's settings in {@code ai.yml}
	 */
	@NotNull
	AgentConfig getAgentSettings(@NotNull AgentType type) {
		return detector.getBackendState(type);
	}

	/**
	 * @return whether the Agents view can be shown: some agent is enabled
	 */
	boolean isAgentModeSupported() {
		return !getEnabledTypes().isEmpty();
	}

	/**
	 * @return the labels of the agents' Run actions
	 */
	@NotNull
	LabelRegistry getLabels() {
		return labels;
	}

	/**
	 * @return the agent backends
	 */
	@NotNull
	AgentHost getHost() {
		return host;
	}

	/**
	 * Opens Repository &gt; Preferences... on the page of the agent type, or on the first page.
	 */
	@NotNull
	Shell openPreferences(@Nullable AgentType selected) {
		final List<PreferencesDialog.Page> pages = new ArrayList<>();
		for (AgentType type : host.getAgentTypes()) {
			final AgentConfig agent = detector.getBackendState(type);
			pages.add(new PreferencesDialog.Page(host.sessionTitle(type), host.startSession(type, agent, executor, window), agent::save));
		}
		pages.addAll(otherPages);
		return new PreferencesDialog(window, pages, this::save).open(selected != null ? host.getAgentTypes().indexOf(selected) : 0);
	}

	/**
	 * Offers to configure each agent that is installed but not configured, in the background.
	 */
	void showDetectedAgents() {
		for (AgentType type : detector.getVisibleBackends(System.currentTimeMillis())) {
			if (!host.hasLocalCopy(type)) {
				continue;
			}
			executor.execute(() -> {
				try {
					final Path path = host.getSourcePath(type);
					if (path != null && !window.getShell().isDisposed()) {
						window.getShell().getDisplay().asyncExec(() -> showDetected(type, path));
					}
				}
				catch (IOException e) {
					LOG.warn("detection of " + type.getName() + " failed: " + e.getMessage());
				}
			});
		}
	}

	private void showDetected(@NotNull AgentType type, @NotNull Path path) {
		if (window.getShell().isDisposed()) {
			return;
		}
		final String name = host.sessionTitle(type);
		final AgentDetectedPrompt prompt = new AgentDetectedPrompt("Coding Agent", name + " is installed", "",
				"Ignore hides this notice for good; closing it hides it for 7 days.",
				NotificationKind.AGENT_DETECTED, NotificationLevel.INFO, true, NotificationStyle.POPUP,
				name, path, agentType -> openPreferences(agentType), type, detector);
		final Shell popup = prompt.open(window.getShell());
		save();
		popup.addListener(SWT.Dispose, e -> save());
	}

	private void save() {
		try {
			detector.save();
		}
		catch (IOException e) {
			LOG.error("cannot write the agent configuration", e);
			if (!window.getShell().isDisposed()) {
				MessageDialogs.showError("sgAiConfigWriteFailed", "Preferences", "The agent configuration could not be saved.", e.getMessage(), false, window);
			}
		}
	}
}
