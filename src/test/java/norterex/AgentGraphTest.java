/*
 * Tests agent features against real git repositories in a temporary folder, using one shell that
 * is disposed after each test. The first test makes an agent worktree branch between main-line
 * commits and checks which commits the agent graph view shows, marks and folds. The second checks
 * that CommitRevealer reveals a short id it knows and reports one it does not know. The third
 * stores a session on disk, lists it through the manager and the process model, and checks that
 * DeleteSessionAction asks and then removes the agent data.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentGraphTest {

	@TempDir
	Path folder;

	/**
	 * Parent of the dialogs that the tests read and close.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	@Test
	void agentsGraphMarksTheSessionsCommitsAndKeepsHeadCommits() throws Exception {
		final File repository = TestRepositories.init(folder);
		for (String message : List.of("c1", "c2", "c3")) {
			TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", message);
		}
		final String id = FileSafeIds.toFileSafeId(java.util.UUID.randomUUID());
		// The worktree goes where AgentPaths puts it for this id, so findTip can later find the
		// branch tip.
		final File worktree = AgentPaths.resolveWorkingDirectory(folder, folder.resolve(".git"), id, true).toFile();
		TestRepositories.git(repository, "worktree", "add", "-q", "-b", "agent", worktree.getPath());
		for (String message : List.of("a1", "a2")) {
			TestRepositories.git(worktree, "commit", "-q", "--allow-empty", "-m", message);
		}
		// These main-line commits come after the fork at c3, so the two lines diverge.
		for (String message : List.of("c4", "c5", "c6")) {
			TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", message);
		}
		final CommitGraph graph = CommitGraph.load(repository);
		final AgentCommitGraph agents = new AgentCommitGraph();
		agents.setSelectedItem(AgentCommitMarker.findTip(folder, id));
		final GraphModel model = agents.createView(graph.getHead(), new CommitBlock(graph.getCommits()), false, Set.of());

		// Sorted so the check does not depend on the graph's row order; a "*" marks a commit of
		// the selected session.
		final List<String> shown = model.getEntries().stream().map(entry -> summary(entry.getNode()) + (model.isMarked(entry.getNode().getCommit()) ? "*" : "")).sorted().toList();
		// Only a1 and a2 are marked; the main line from the fork c3 to HEAD stays visible.
		assertEquals(List.of("a1*", "a2*", "c3", "c4", "c5", "c6"), shown);
		final GraphNode fork = model.getEntries().stream().map(GraphEntry::getNode).filter(node -> summary(node).equals("c3")).findFirst().orElseThrow();
		// c1 and c2 are folded into the fork commit, newest first.
		assertEquals(List.of("c2", "c1"), fork.getFoldedNodes().stream().map(AgentGraphTest::summary).toList());
	}

	private static String summary(GraphNode node) {
		return ((GraphCommit) node.getCommit()).getCommitInfo().getSummary();
	}

	@Test
	void revealerRevealsAKnownCommitAndReportsAnUnknownId() throws Exception {
		final File repository = TestRepositories.init(folder);
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "first");
		final String head = TestRepositories.git(repository, "rev-parse", "HEAD").strip();
		final List<Object> revealed = new ArrayList<>();
		// revealed::add receives either the revealed object or a message.
		final CommitRevealer revealer = new CommitRevealer(new RepositoryFactory(), folder, Executors.newSingleThreadExecutor(), new ParentWindow(shell),
		                                                     revealed::add, shell);
		// A seven-character prefix resolves to the full commit id.
		revealer.loadAndReveal(head.substring(0, 7));
		TestDisplay.waitFor(() -> !revealed.isEmpty());
		assertEquals(List.of(new RepositoryObject(new CommitId(head))), revealed);

		// Error dialogs for the unknown id are closed, and their messages are added to revealed.
		closeDialogs(revealed);
		revealer.loadAndReveal("0badc0de");
		TestDisplay.waitFor(() -> revealed.size() == 2);
		assertEquals("The commit 0badc0de was not found.", revealed.getLast());
	}

	@Test
	void deletingAStoredSessionAsksAndRemovesIt() throws Exception {
		final Path repository = TestRepositories.init(folder).toPath();
		final String id = FileSafeIds.toFileSafeId(java.util.UUID.randomUUID());
		final ModelSettings settings = new ModelSettings(null, null, null, null);
		// The session is stored before the manager exists, so the manager must list it from disk.
		new ProcessStore(new DummyHost()).save(repository.resolve(".git"), new StoredLoad(new ProcessInfo(id, settings),
			new ExtraArgs(new ResolvedContext("delete me", settings, DummyAgentBackend.INSTANCE), null, List.of(), List.of()), "delete me", 5));
		final AgentContext context = new AgentContext(Checks::assertUiThread, Display.getDefault()::asyncExec, new DummyHost(),
			new AgentBackendDetector(AgentRegistry.convert(DummyAgentBackend.INSTANCE), DummyAgentBackend.INSTANCE, ConfigNode.load(folder.resolve("ai.yml")), folder), new EventBus(),
		                                              java.time.Clock.systemUTC(), () -> false, null);
		final AgentConversationManager manager = new AgentConversationManager(context);
		final SessionKey key = new SessionKey(repository, repository);
		final AgentProcessModel model = new AgentProcessModel();
		model.setMode(true, true, false);
		manager.subscribe(key, items -> model.setInputItems(items));
		TestDisplay.waitFor(() -> !model.getInputItems().isEmpty());
		model.selectSessions(List.of(id));

		final List<Object> questions = new ArrayList<>();
		// Runs once the delete dialog is open: it records both labels and presses the button at
		// child index 2, after which the session is expected to be gone.
		Display.getDefault().timerExec(50, () -> {
			final Shell dialog = shell.getShells()[0];
			questions.add(((Label) dialog.getChildren()[0]).getText());
			questions.add(((Label) dialog.getChildren()[1]).getText());
			((org.eclipse.swt.widgets.Button) dialog.getChildren()[2]).notifyListeners(org.eclipse.swt.SWT.Selection, null);
		});
		new DeleteSessionAction(manager, model, key, new ParentWindow(shell)).run();
		TestDisplay.waitFor(() -> model.getInputItems().isEmpty());
		assertEquals(List.of(DeleteMessages.deleteConfirmation(1), DeleteMessages.deleteDescription(1, false, false)), questions);
		// No data for the deleted session is left under the agent root.
		assertEquals(List.of(), java.nio.file.Files.list(AgentPaths.getAgentRoot(repository.resolve(".git"))).toList());
	}

	/** Closes the next dialogs the shell opens and adds their message. */
	private void closeDialogs(List<Object> messages) {
		// Checks every 50 ms and keeps rescheduling until the shell is disposed; the message is
		// taken from label index 1.
		Display.getDefault().timerExec(50, () -> {
			for (Shell dialog : shell.isDisposed() ? new Shell[0] : shell.getShells()) {
				messages.add(((Label) dialog.getChildren()[1]).getText());
				dialog.close();
			}
			if (!shell.isDisposed()) {
				closeDialogs(messages);
			}
		});
	}
}
