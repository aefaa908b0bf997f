/*
 * Drives AgentOutputPanel in an SWT shell against a real AgentConversationManager, submitting
 * prompts through synthetic key events and checking rendered output, folding, clipboard contents,
 * drafts and run headers. open builds the manager, an ActionHandler that turns a composer's
 * StartCommand into a turn and moves the page to the conversation the turn forks into, and the
 * page itself; close tears down page, shell and manager. runPrompt waits until the page's selected
 * conversation has stopped running and shows the expected reply, so assertions see a settled view.
 * The last test swaps the dummy setup for CodexAgentBackend by closing and reopening with another
 * host and type.
 */
package norterex;

import static norterex.TestDisplay.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.time.Clock;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentOutputPageTest {

	@TempDir
	Path folder;
	private final Display display = Display.getDefault();
	private Path repository;
	private Shell shell;
	private AgentConversationManager manager;
	private AgentOutputPanel page;
	/**
	 * Backend type for new composers; the last test switches it after reopening.
	 */
	private AgentType type = DummyAgentBackend.INSTANCE;

	@BeforeEach
	void open() throws Exception {
		repository = TestRepositories.init(folder.resolve("repo")).toPath();
		// An empty commit gives the repository a HEAD.
		TestRepositories.git(repository.toFile(), "commit", "-q", "--allow-empty", "-m", "first");
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CliAgentConfig agent = (CliAgentConfig)configs.getBackendState(dummy);
		agent.setNewArguments(agent.getNewArguments().replace("3000", "100"));
		open(new DummyHost(), configs);
	}

	private void open(AgentHost host, AgentBackendDetector configs) {
		manager = new AgentConversationManager(new AgentContext(Checks::assertUiThread, display::asyncExec, host, configs, new EventBus(), Clock.systemUTC(), () -> false, null));
		final ActionHandler scope = new ActionHandler() {
			@Override
			public CompletableFuture<?> startCommand(SessionState state, StartCommand command) {
				final TurnSource source = manager.findSnapshot(state, new AgentPrompt(repository, repository), List.of(), null);
				// the host follows the conversation the composer's turn became
				return manager.runTurn(state, command, source, (transcript, error) -> {
				}, () -> true, fork -> page.setAgent(manager.getAgent(key(), fork.getSession().getTranscript().getSessionId()), null), null);
			}

			@Override
			public void runPrompt(SessionState state, PromptEffect effect) {
			}
		};
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// Settings live in a settings folder inside the temp folder; background work runs on a
		// cached thread pool.
		final AppContext context = new AppContext(new Settings(folder.resolve("settings")), new AppServices(host), new AppContext.Usage(),
		                                          new AppContext.Dates(DateFormat.getDateTimeInstance()), Executors.newCachedThreadPool(), null);
		// The prompt supplier gives the repository as both paths, matching key().
		page = new AgentOutputPanel(context, () -> new AgentPrompt(repository, repository), shell, new ParentWindow(shell), "test.page",
		                            menu -> {}, text -> {}, manager, scope);
		shell.setSize(1000, 700);
		shell.open();
	}

	@AfterEach
	void close() {
		// Page first, then its shell, then the manager; the last test calls this before reopening,
		// and @AfterEach closes the reopened set.
		page.dispose();
		shell.dispose();
		manager.close();
	}

	@Test
	void promptStartedFromThePageRendersTheReply() {
		// Typing new input afterwards must leave the rendered output untouched.
		runPrompt("fix the flaky test\nin the build", "hello");
		page.promptInput.setText("and now the docs");
		// Worked example: the two-line prompt renders after the EXPANDED marker with its second
		// line indented two spaces, followed by the model name in parentheses.
		assertTrue(page.outputText.getText().startsWith(LineMap.EXPANDED + "fix the flaky test\n  in the build (dummy-model"), page.outputText.getText());
	}

	@Test
	void sectionFoldsByClickAndKeys() {
		runPrompt("two words", "hello");
		final Event click = new Event();
		click.button = 1;
		// A left click one pixel into the first line, the section header, collapses the section
		// and hides the reply.
		click.y = page.outputText.getLinePixel(0) + 1;
		page.outputText.notifyListeners(SWT.MouseDown, click);
		assertEquals(LineMap.COLLAPSED, page.outputText.getLine(0).substring(0, 2));
		assertFalse(page.outputText.getText().contains("hello"));

		// With the caret at the end of the header line, Right expands and Left collapses again;
		// doit is reset before each event because a handler may clear it.
		page.outputText.setCaretOffset(page.outputText.getLine(0).length());
		final Event key = new Event();
		key.keyCode = SWT.ARROW_RIGHT;
		key.doit = true;
		page.outputText.notifyListeners(ST.VerifyKey, key);
		assertTrue(page.outputText.getText().contains("hello"));
		key.keyCode = SWT.ARROW_LEFT;
		key.doit = true;
		page.outputText.notifyListeners(ST.VerifyKey, key);
		assertFalse(page.outputText.getText().contains("hello"));
	}

	@Test
	void copyMarkdownOnAPromptLinePutsTextAndHtmlOnTheClipboard() {
		runPrompt("Fix **all** tests", "hello");
		final Event detect = new Event();
		// MenuDetect takes display coordinates, so a point 5 pixels in and 2 below the top of the
		// prompt line is converted first; Show then fills the menu for that spot.
		final Point onPrompt = page.outputText.toDisplay(5, page.outputText.getLinePixel(0) + 2);
		detect.x = onPrompt.x;
		detect.y = onPrompt.y;
		page.outputText.notifyListeners(SWT.MenuDetect, detect);
		final org.eclipse.swt.widgets.Menu menu = page.outputText.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem copy = null;
		// Keeps the last item titled Copy Markdown; Checks.notNull fails the test if none was
		// found.
		for (MenuItem item : menu.getItems()) {
			copy = "Copy Markdown".equals(item.getText()) ? item : copy;
		}
		Checks.notNull(copy).notifyListeners(SWT.Selection, new Event());

		final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
		try {
			// Plain text keeps the Markdown source, while the HTML flavour holds it rendered.
			assertEquals("Fix **all** tests", clipboard.getContents(TextTransfer.getInstance()));
			assertEquals("<p>Fix <strong>all</strong> tests</p>\n", clipboard.getContents(HTMLTransfer.getInstance()));
		}
		finally {
			clipboard.dispose();
		}
	}

	@Test
	void draftIsKeptAcrossAConversationSwitch() throws Exception {
		// Two composers on different repositories, each with its own draft.
		final SessionState first = composer(key());
		final Path other = TestRepositories.init(folder.resolve("other")).toPath();
		final SessionState second = composer(new SessionKey(other, other));
		page.setAgent(first, null);
		page.promptInput.setText("keep this draft");
		page.setAgent(second, null);
		assertEquals("", page.promptInput.getText());
		page.setAgent(first, null);
		assertEquals("keep this draft", page.promptInput.getText());
		// The draft is held on the first conversation's node, not only in the input widget.
		assertEquals("keep this draft", first.getNode().getOverrides().getText());

		// a stored conversation that is gone shows its notice, also when the view shows its page again, and not the draft
		page.setAgent(manager.restoreAgent(new AgentPrompt(repository, repository), FileSafeIds.toFileSafeId(java.util.UUID.randomUUID()), 5, null), null);
		page.showPane(false);
		waitFor(page::isShowingMessage);
		page.showPane(false);
		assertTrue(page.isShowingMessage());
		assertEquals("", page.promptInput.getText());
	}

	@Test
	void codexRunHeaderNamesItsNewestCommandsAndItsRunningSectionCollapses() throws Exception {
		// Disposes the dummy setup so open can rebuild the manager and page over the full backend
		// registry.
		close();
		final Path codex = TestRepositories.codexStandIn(folder, "0.2");
		final AgentBackendRegistry host = AgentBackendRegistry.createDefault();
		final AgentBackendDetector configs = new AgentBackendDetector(host, host, ConfigNode.load(folder.resolve("codex.yml")), folder);
		final CodexAgent agent = (CodexAgent)configs.getBackendState(CodexAgentBackend.INSTANCE);
		agent.setExecutable(codex);
		agent.setArguments("-c model=${model} app-server --stdio");
		open(host, configs);
		type = CodexAgentBackend.INSTANCE;
		// Show two command names in the header and collapse running sections longer than two
		// lines; both are cleared right after the header is read so later tests get the defaults.
		System.setProperty("ai.agent.output.commandSummaryCount", "2");
		System.setProperty("ai.agent.output.autoCollapseLineLimit", "2");
		// Worked example: the prompt splits at spaces into 6 words (run, `git, status`, `git,
		// diff`, `ls`), matching the reply waited for.
		runPrompt("run `git status` `git diff` `ls`", "read 6 words");
		final String header = page.outputText.getLine(0);
		System.clearProperty("ai.agent.output.commandSummaryCount");
		System.clearProperty("ai.agent.output.autoCollapseLineLimit");
		// The header starts collapsed with the prompt and ends with the two newest commands,
		// newest first, so git status is left out.
		assertTrue(header.startsWith(LineMap.COLLAPSED + "run `git status`") && header.endsWith(" \u00b7 ls, git diff)"), header);
	}

	private void runPrompt(String prompt, String reply) {
		// Each run starts from a composer for the repository key.
		page.setAgent(composer(key()), null);
		page.showPane(false);
		page.promptInput.setText(prompt);
		final Event submit = new Event();
		submit.keyCode = SWT.CR;
		// MOD1 with Enter, sent as a VerifyKey event, submits the prompt.
		submit.stateMask = SWT.MOD1;
		submit.doit = true;
		page.promptInput.getControl().notifyListeners(ST.VerifyKey, submit);
		// getSelection follows the forked conversation the ActionHandler switched to, so this
		// waits on the conversation the turn produced.
		waitFor(() -> !page.getSelection().getNode().isRunning() && page.getSelection().getNode().getView() != null
		              && page.getSelection().getNode().getView().text().contains(reply));
	}

	private SessionState composer(SessionKey key) {
		final SessionState composer = manager.openAgent(key, type);
		// openAgent returns before loading finishes; the node must reach COMPOSE before the page
		// can take input.
		waitFor(() -> composer.getNode().getMode() == LoadKind.COMPOSE);
		return composer;
	}

	private SessionKey key() {
		return new SessionKey(repository, repository);
	}
}
