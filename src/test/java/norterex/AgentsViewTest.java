package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentsViewTest {

	@TempDir
	Path folder;

	private NorteRex window;

	@AfterEach
	void close() {
		if (!window.getShell().isDisposed()) {
			window.getShell().dispose();
		}
	}

	@Test
	void dummyRunOnTheRepositoryIsListedAndShowsItsReply() throws Exception {
		System.setProperty("user.home", folder.toString());
		System.setProperty("debug.dummyAiAgent", "true");
		final File repository = TestRepositories.init(folder.resolve("repo"));
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "first commit");
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "second commit");
		window = new NorteRex(Display.getDefault(), NorteRex.findWorkTree(repository));
		window.getShell().open();
		final MenuItem agents = Arrays.stream(window.getShell().getMenuBar().getItem(1).getMenu().getItems())
		                              .filter(item -> item.getText().equals("&Agents")).findFirst().orElseThrow();
		agents.notifyListeners(SWT.Selection, null);
		final StackPane views = (StackPane) window.getHistory().getControl().getParent();
		final Control shown = views.getTopControl();
		assertTrue(shown != window.getHistory().getControl() && shown.isVisible());

		// "Run Dummy" from the graph's context menu on the selected HEAD commit; the History view is shown afterwards
		final CommitGraphView graph = window.getHistory().getGraphView();
		TestDisplay.waitFor(() -> !graph.getCommitRows().isEmpty());
		graph.selectCommits(List.of(graph.getCommitRows().getFirst()), true);
		final String head = TestRepositories.git(repository, "rev-parse", "HEAD").strip();
		final org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(window.getShell());
		window.getHistory().agentRuns.accept(new CommitId(head), new TaskCollector(menu));
		Arrays.stream(menu.getItems()).filter(item -> item.getText().startsWith("Run Dummy")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
		assertEquals(window.getHistory().getControl(), views.getTopControl());
		final ProcessHandle dummy = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("DummyAgentProcess")).findFirst().orElseThrow();
		final Path cwd = Files.readSymbolicLink(Path.of("/proc/" + dummy.pid() + "/cwd"));
		final RepositoryModel model = window.getAgentsModel();
		TestDisplay.waitFor(() -> model.processes.getSessions().stream().anyMatch(item -> item instanceof AgentSessionItem row
		                                                                                  && row.getRunState() == SessionRunState.FINISHED));
		agents.notifyListeners(SWT.Selection, null);
		final StyledText output = find(shown, StyledText.class);
		TestDisplay.waitFor(() -> output.getText().contains("hello, "));
		assertEquals(List.of("Look at commit " + head), model.processes.getSessions().stream().map(item -> ((AgentSessionItem) item).getTitle()).toList());

		// the run worked in the session's worktree, which Delete Session... removes
		final String id = ((AgentSessionItem) model.processes.getSessions().getFirst()).getSessionId();
		final Path worktree = AgentPaths.resolveWorkingDirectory(repository.toPath(), repository.toPath().resolve(".git"), id, true);
		assertEquals(worktree, cwd);
		assertTrue(TestRepositories.git(repository, "worktree", "list", "--porcelain").contains("worktree " + worktree + "\nHEAD " + head + "\ndetached\n"));
		model.processes.selectSessions(List.of(id));
		Display.getDefault().timerExec(50, () -> window.getShell().getShells()[0].getChildren()[2].notifyListeners(SWT.Selection, null));
		new DeleteSessionAction(model.manager, model.processes, model.key, new ParentWindow(window.getShell())).run();
		assertFalse(TestRepositories.git(repository, "worktree", "list").contains(worktree.toString()));

		// its key stroke runs it again on the selected commit
		final Event key = new Event();
		key.keyCode = '3';
		key.stateMask = SWT.MOD1 | SWT.MOD3;
		graph.getControl().notifyListeners(SWT.KeyDown, key);
		TestDisplay.waitFor(() -> model.processes.getSessions().size() == 1);
	}

	private static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control) && control.isVisible()) {
			return type.cast(control);
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				final T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
