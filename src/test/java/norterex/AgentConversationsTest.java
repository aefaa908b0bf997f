package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentConversationsTest {

	@TempDir
	Path folder;

	/**
	 * The test thread becomes the display thread, which the context's UI-thread check and
	 * asyncExec depend on.
	 */
	private final Display display = Display.getDefault();
	/**
	 * Each ForkRequest that runTurn reports; tests take the started session from the last one.
	 */
	private final List<ForkRequest> forks = new ArrayList<>();
	/**
	 * Texts that reach runPrompt; the Codex test expects none, since steered text does not pass
	 * through here.
	 */
	private final List<String> givenBack = new ArrayList<>();
	private Path repository;
	private AgentContext context;
	private AgentConversationManager manager;

	/**
	 * Passed to detachHandler; startCommand resolves a snapshot for the repository and runs the
	 * turn with a no-op transcript callback and a supplier that always answers true.
	 */
	private final ActionHandler handler = new ActionHandler() {
		@Override
		public CompletableFuture<?> startCommand(SessionState state, StartCommand command) {
			final TurnSource source = manager.findSnapshot(state, new AgentPrompt(repository, repository), List.of(), null);
			return manager.runTurn(state, command, source, (transcript, error) -> {
			}, () -> true, forks::add, null);
		}

		@Override
		public void runPrompt(SessionState state, PromptEffect effect) {
			givenBack.add(effect.getText());
		}
	};

	@Test
	void dummyTurnRunsFromPromptToFinishedTranscript() throws Exception {
		// The dummy's delay argument becomes 200 ms.
		dummyContext(200);
		final List<List<SessionItem>> rows = new ArrayList<>();
		// Subscribed before the turn starts, so rows records every list published for this key.
		manager.subscribe(new SessionKey(repository, repository), items -> rows.add(items));
		final SessionState conversation = startTurn(context, DummyAgentBackend.INSTANCE, "fix the flaky test");
		// Going by the expectations in this file, the dummy answers hello with the prompt's word
		// count: four words here give "hello, 4!".
		waitFor(() -> !conversation.getNode().isRunning() && conversation.getNode().getView() != null
		              && conversation.getNode().getView().text().contains("hello, 4!"));
		assertEquals(LoadKind.LIVE, conversation.getNode().getMode());
		// The heading shows the prompt, the dummy model and the "low" effort that startTurn sends.
		assertEquals(List.of("## fix the flaky test (dummy-model, low)", "hello, 4!"), conversation.getNode().getView().getEntries());
		assertTrue(context.getEventBus().isIdle());
		// The last published list must show this session as FINISHED in its first row.
		waitFor(() -> !rows.isEmpty() && rows.getLast().getFirst() instanceof AgentSessionItem row && row.getRunState() == SessionRunState.FINISHED);
		assertEquals(conversation.getSessionId(), ((AgentSessionItem)rows.getLast().getFirst()).getSessionId());

		// A second prompt on the same conversation; handing over the handler starts it, and the
		// view grows to four entries.
		manager.sendStatus(conversation, new GlobalPrompt("now the docs", new ModelSettings(null, null, null, null)));
		manager.detachHandler(conversation, handler);
		waitFor(() -> !conversation.getNode().isRunning() && conversation.getNode().getView().getEntries().size() == 4);
		assertEquals(List.of("## fix the flaky test (dummy-model, low)", "hello, 4!", "## now the docs (dummy-model, low)", "hello, 3!"),
		             conversation.getNode().getView().getEntries());
		// Only the first turn reported a ForkRequest; the follow-up added none.
		assertEquals(1, forks.size());
	}

	@Test
	void dummyTranscriptBuildsTheNodeGraph() throws Exception {
		final SessionState conversation = startTurn(dummyContext(50), DummyAgentBackend.INSTANCE, "two words");
		// The transcript is read only after it is no longer active, so it holds the whole turn.
		waitFor(() -> !conversation.getNode().isRunning() && !forks.getLast().getSession().getTranscript().isActive());
		// The owner's model "m" is what the nodes report as their settings, as checked below.
		final ProcessInfo owner = new ProcessInfo(conversation.getSessionId(), new ModelSettings("m", null, null, null));
		final List<TranscriptNode> nodes = CodexTranscripts.toNodes(forks.getLast().getSession().getTranscript(), owner);
		final TranscriptNode reply = nodes.stream().filter(node -> node.getType() == NodeType.AGENT).findFirst().orElseThrow();
		assertTrue(reply.asText(java.nio.charset.StandardCharsets.US_ASCII).contains("\"text\":\"hello, 2!\""));
		assertEquals(NodeType.COMPLETED, reply.getStatus());
		// The last node is the TURN node that closes the turn, and its origin is the node that
		// opened it.
		final TranscriptNode end = nodes.getLast();
		assertEquals(NodeType.TURN, end.getType());
		final TranscriptNode start = Checks.notNull(end.getOriginNode());
		// Without the whole range, collectNodes gives just the end node and its origin, in that
		// order.
		assertEquals(List.of(end, start), TranscriptNode.collectNodes(List.of(end), false));
		final List<TranscriptNode> turn = TranscriptNode.collectNodes(List.of(end), true);
		// With the range, every node from start to end is included, so start index 3 and end index
		// 8 give 6 nodes, from end back to start.
		assertEquals(end.getUniqueIndex() - start.getUniqueIndex() + 1, turn.size());
		assertTrue(turn.contains(reply) && turn.getFirst() == end && turn.getLast() == start);
		// Collecting from all nodes yields each node once.
		assertEquals(nodes.size(), TranscriptNode.collectNodes(nodes, true).size());
		assertEquals("m", reply.getSettings().getModel());
		// Unique indexes match list positions, and getNext is the node at the next index.
		assertEquals(start.getNext(), nodes.get(start.getUniqueIndex() + 1));
		// copyBytes holds the node's text followed by one newline.
		assertEquals((start.asText(java.nio.charset.StandardCharsets.UTF_8) + "\n").length(), start.copyBytes().length);
	}

	@Test
	void draftsSurviveANewManagerAndGoneConversationsGiveNotices() throws Exception {
		dummyContext(200);
		final SessionKey key = new SessionKey(repository, repository);
		SessionState composer = openComposer(key, DummyAgentBackend.INSTANCE);
		manager.sendText(composer, "keep this draft");
		// The draft is written asynchronously; waiting for "high" in the file makes sure both
		// changes were saved before close.
		manager.sendSettings(composer, new ModelSettings(null, "high", null, null));
		final Path draft = Checks.notNull(new SnapshotLoader(context.getStorage()).resolvePath(key, "dummy"));
		waitFor(() -> Files.isRegularFile(draft) && read(draft).contains("high"));
		manager.close();

		// A new manager on the same context must read the draft back from disk.
		manager = new AgentConversationManager(context);
		composer = openComposer(key, DummyAgentBackend.INSTANCE);
		assertEquals("keep this draft", composer.getNode().getOverrides().getText());
		assertEquals("high", composer.getNode().getOverrides().getSettings().getReasoningEffort());

		// A fresh random id has no stored data, so the restore ends in a terminal state with both
		// notices.
		final SessionState gone = manager.restoreAgent(new AgentPrompt(repository, repository), FileSafeIds.toFileSafeId(java.util.UUID.randomUUID()), 5, null);
		waitFor(() -> gone.getNode().isTerminal());
		assertEquals("The selected Agent process is no longer available.", gone.getNode().getNotice());
		assertEquals("The stored process data could not be found on disk anymore.", gone.getNode().getMessage());

		final List<SessionState> states = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			states.add(manager.getAgent(key, "conversation-" + i));
		}
		// Pumps events for 300 ms so that queued work for the 20 requests runs.
		final long pumped = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > pumped);
		// The newest state stays the same object, while conversation-0 is no longer the state
		// first returned.
		assertTrue(manager.getAgent(key, "conversation-19") == states.getLast());
		assertTrue(manager.getAgent(key, "conversation-0") != states.getFirst());
	}

	@Test
	void storedProcessesAreListedByANewManager() throws Exception {
		final SessionState conversation = startTurn(dummyContext(50), DummyAgentBackend.INSTANCE, "store me");
		// The transcript is checked as inactive before reading its session id.
		waitFor(() -> !conversation.getNode().isRunning() && !forks.getLast().getSession().getTranscript().isActive());
		final String id = forks.getLast().getSession().getTranscript().getSessionId();
		final Path process = AgentPaths.getConversationPath(repository.resolve(".git"), id).resolve("process.json");
		// read gives "" while process.json is missing, so the loop waits until the file is written
		// through its closing brace.
		waitFor(() -> read(process).endsWith("}"));
		manager.close();
		// A new EventBus has no live sessions, so the listing below can only come from disk.
		context = new AgentContext(Checks::assertUiThread, display::asyncExec, new DummyHost(), context.getConfigs(), new EventBus(), Clock.systemUTC(), () -> false, null);
		manager = new AgentConversationManager(context);
		final List<List<SessionItem>> rows = new ArrayList<>();
		manager.subscribe(new SessionKey(repository, repository), items -> rows.add(items));
		waitFor(() -> !rows.isEmpty());
		final AgentSessionItem stored = (AgentSessionItem)rows.getLast().getFirst();
		// A stored item's title is its prompt.
		assertEquals(List.of(id, "store me", true), List.of(stored.getSessionId(), stored.getTitle(), stored.isStored()));
		final AgentProcessModel model = new AgentProcessModel();
		model.setMode(true, true, true);
		model.setInputItems(rows.getLast());
		model.selectSessions(List.of(id));
		// Selecting a stored item the model has not loaded puts it in LOADING_STORED.
		assertEquals(SessionStatus.LOADING_STORED, model.getCurrentState().getStatus());
		final SessionState restored = manager.restoreAgent(new AgentPrompt(repository, repository), id, stored.getTimestamp(), null);
		// The restored view comes from the stored transcript and shows the earlier reply.
		waitFor(() -> restored.getNode().getMode() == LoadKind.STORED && restored.getNode().getView() != null
		              && restored.getNode().getView().text().contains("hello, 2!"));
	}

	@Test
	void codexTurnIsSteeredAndStopped() throws Exception {
		repository = TestRepositories.init(folder.resolve("repo")).toPath();
		TestRepositories.git(repository.toFile(), "commit", "-q", "--allow-empty", "-m", "first");
		final Path codex = TestRepositories.codexStandIn(folder, "0.3");
		final AgentBackendRegistry host = AgentBackendRegistry.createDefault();
		final AgentBackendDetector configs = new AgentBackendDetector(host, host, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CodexAgent agent = (CodexAgent)configs.getBackendState(CodexAgentBackend.INSTANCE);
		agent.setExecutable(codex);
		agent.setArguments("-c model=${model} -c model_reasoning_effort=${reasoningEffort} app-server --stdio");
		context = new AgentContext(Checks::assertUiThread, display::asyncExec, host, configs, new EventBus(), Clock.systemUTC(), () -> false, null);
		manager = new AgentConversationManager(context);

		final SessionState conversation = startTurn(context, CodexAgentBackend.INSTANCE, "rename the helper class in the tests");
		waitFor(() -> conversation.getNode().isRunning());
		// the reply grows while the turn runs
		waitFor(() -> conversation.getNode().getView() != null && conversation.getNode().getView().getEntries().getLast().startsWith("Codex stand-in"));
		assertFalse(conversation.getNode().getView().getEntries().getLast().contains("rename"));
		// Text queued while a turn runs is held in the node's queue until a handler takes it.
		manager.queueText(conversation, "keep the old name as comment");
		assertEquals(List.of("keep the old name as comment"), conversation.getNode().getQueued());
		manager.detachHandler(conversation, handler);
		// Handing over the handler sends the queued text; an empty queue means it was delivered.
		waitFor(() -> !conversation.getUpdater().hasQueued());
		final AgentSession session = Checks.notNull(context.getEventBus().getSession(conversation.getNode().getSessionId()));
		// Steering shows in the session's entries as "(steered:".
		waitFor(() -> session.getEntries().stream().anyMatch(item -> item.getText().contains("(steered:")));
		// Stopping must end the run and deactivate the transcript before the checks.
		session.stop();
		waitFor(() -> !conversation.getNode().isRunning() && !session.getTranscript().isActive());
		assertEquals(List.of(), givenBack);
		final String reply = conversation.getNode().getView().getEntries().getLast();
		// The reply shows the steering, but not a text ending in "comment)".
		assertTrue(reply.contains("(steered:") && !reply.endsWith("comment)"), reply);
		// The stop is recorded in the session as an interrupted status.
		assertTrue(session.getEntries().stream().anyMatch(item -> item.getText().contains("\"status\":\"interrupted\"")));
	}

	@Test
	void processListKeepsOrderSelectionAndLoadedState() {
		final AgentSessionItem stored = item("a", 9, SessionRunState.FINISHED, false, true);
		final AgentSessionItem waiting = item("b", 7, SessionRunState.FINISHED, true, false);
		final AgentSessionItem running = item("c", 5, SessionRunState.RUNNING, false, false);
		// Running sorts before waiting, and waiting before stored, whatever the times 9, 7 and 5
		// would give; a limit of 3 keeps all three.
		assertEquals(List.of(running, waiting, stored), AgentProcessModel.sortAndLimit(List.of(stored, waiting, running), 3));

		final AgentProcessModel model = new AgentProcessModel();
		model.setMode(true, true, true);
		model.startProcess(DummyAgentBackend.INSTANCE, List.of("java"), null);
		// Starting a process in the model shows the compose state, and its draft row comes first
		// once items arrive.
		assertEquals(SessionStatus.COMPOSE, model.getCurrentState().getStatus());
		model.setInputItems(List.of(running, waiting, stored));
		assertEquals(DraftSessionItem.KEY, model.getSessions().getFirst().getKey());
		// Drops the draft, so the selection below starts from the listed sessions.
		model.cancelPending();
		model.selectSessions(List.of("b"));
		final long liveId = model.getCurrentState().getLoadId();
		// A new list that holds an equal "b" keeps the selection by id and the same load id, so
		// nothing is reloaded.
		model.setInputItems(List.of(item("d", 11, SessionRunState.RUNNING, false, false), running, item("b", 7, SessionRunState.FINISHED, true, false)));
		assertEquals(List.of("b"), model.getSelectedSessionIds());
		assertEquals(liveId, model.getCurrentState().getLoadId());
		assertEquals(new SessionActions(true, true, true, false), model.getActions());

		// Once "b" is gone, the selection moves to the stored "a", which must first be loaded.
		model.setInputItems(List.of(running, stored));
		assertEquals(List.of("a"), model.getSelectedSessionIds());
		final SelectedSessionState loading = model.getCurrentState();
		assertEquals(SessionStatus.LOADING_STORED, loading.getStatus());
		// The result is accepted under the load id that the state handed out.
		model.onStoredLoaded(loading.getLoadId(), new ProcessInfo("a", new ModelSettings(null, null, null, null)));
		model.setInputItems(List.of(item("e", 12, SessionRunState.RUNNING, false, false), running, stored));
		// A later list update keeps the loaded stored state.
		assertEquals(SessionStatus.STORED, model.getCurrentState().getStatus());
		assertEquals(new SessionActions(true, true, false, false), model.getActions());
	}

	@Test
	void exitGuardStopsRunningAgentsBeforeQuitting() throws Exception {
		// A 60-second delay keeps the agent running while the guard is tested.
		final SessionState conversation = startTurn(dummyContext(60_000), DummyAgentBackend.INSTANCE, "take your time");
		waitFor(() -> conversation.getNode().isRunning());
		// An open shell gives the guard's dialog a window to appear over.
		final Shell window = new Shell(display);
		window.open();
		final boolean[] quit = {false};
		// Queued before the guard blocks in its dialog; pressInDialogs keeps retrying until the
		// dialog exists.
		display.asyncExec(() -> pressInDialogs("Stop Agents && Exit"));
		// The guard answers true, runs the quit runnable and leaves no agent running.
		assertTrue(new AgentExitGuard(context.getEventBus(), () -> quit[0] = true, display::asyncExec).confirmAndStopAgents());
		assertTrue(quit[0]);
		assertTrue(context.getEventBus().isIdle());
		window.dispose();
	}

	private AgentContext dummyContext(long delayMillis) throws Exception {
		// Each context gets a fresh repository with one empty commit, so HEAD exists.
		repository = TestRepositories.init(folder.resolve("repo")).toPath();
		TestRepositories.git(repository.toFile(), "commit", "-q", "--allow-empty", "-m", "first");
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CliAgentConfig agent = (CliAgentConfig)configs.getBackendState(dummy);
		// Replaces the dummy's default 3000 in its arguments with the wanted delay in ms.
		agent.setNewArguments(agent.getNewArguments().replace("3000", String.valueOf(delayMillis)));
		context = new AgentContext(Checks::assertUiThread, display::asyncExec, new DummyHost(), configs, new EventBus(), Clock.systemUTC(), () -> false, null);
		manager = new AgentConversationManager(context);
		return context;
	}

	/**
	 * Waits until the composer is in COMPOSE mode, so that text and prompts sent to it are
	 * accepted.
	 */
	private SessionState openComposer(SessionKey key, AgentType type) {
		final SessionState composer = manager.openAgent(key, type);
		waitFor(() -> composer.getNode().getMode() == LoadKind.COMPOSE);
		return composer;
	}

	private SessionState startTurn(AgentContext context, AgentType type, String prompt) {
		final SessionKey key = new SessionKey(repository, repository);
		final SessionState composer = openComposer(key, type);
		// Effort "low" is what the views' headings show.
		manager.sendStatus(composer, new GlobalPrompt(prompt, new ModelSettings(null, "low", null, null)));
		assertTrue(composer.getNode().isPending());
		// Handing over the handler starts the pending prompt; the new session id comes from the
		// recorded fork.
		manager.detachHandler(composer, handler);
		waitFor(() -> !forks.isEmpty());
		// Starting the turn clears the composer's text.
		assertEquals("", composer.getNode().getOverrides().getText());
		return manager.getAgent(key, forks.getLast().getSession().getTranscript().getSessionId());
	}

	/**
	 * Fails after 30 seconds. When no event is waiting, a 20 ms no-op timer makes sure sleep wakes
	 * up, so the condition is checked again even if it changes without a UI event.
	 */
	private void waitFor(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Presses the default button of the first shell that has one, after checking its text; in SWT,
	 * && shows a single &. It retries every 50 ms until such a shell appears.
	 */
	private void pressInDialogs(String label) {
		for (Shell shell : display.getShells()) {
			if (shell.getDefaultButton() != null) {
				assertEquals(label, shell.getDefaultButton().getText());
				shell.getDefaultButton().notifyListeners(SWT.Selection, null);
				return;
			}
		}
		display.timerExec(50, () -> pressInDialogs(label));
	}

	/**
	 * Gives "" when the file cannot be read, so waitFor callers keep polling.
	 */
	private static String read(Path file) {
		try {
			return Files.readString(file);
		}
		catch (java.io.IOException e) {
			return "";
		}
	}

	/**
	 * The id is also used as the title, and the item has no further rows.
	 */
	private static AgentSessionItem item(String id, long time, SessionRunState state, boolean waiting, boolean stored) {
		return new AgentSessionItem(id, time, id, state, waiting, stored, List.of());
	}
}
