package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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

	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	@Test
	void revealerRevealsAKnownCommitAndReportsAnUnknownId() throws Exception {
		final File repository = TestRepositories.init(folder);
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "first");
		final String head = TestRepositories.git(repository, "rev-parse", "HEAD").strip();
		final List<Object> revealed = new ArrayList<>();
		final SessionRevealer revealer = new SessionRevealer(new RepositoryFactory(), folder, Executors.newSingleThreadExecutor(), new ParentWindow(shell),
		                                                     revealed::add, shell);
		revealer.loadAndReveal(head.substring(0, 7));
		TestDisplay.waitFor(() -> !revealed.isEmpty());
		assertEquals(List.of(new RepositoryObject(new CommitId(head))), revealed);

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
		new ProcessStore(new DummyHost()).save(repository.resolve(".git"), new StoredLoad(new ProcessInfo(id, settings),
			new ExtraArgs(new ResolvedContext("delete me", settings, DummyAgentBackend.INSTANCE), null, List.of()), "delete me", 5));
		final AgentContext context = new AgentContext(Checks::assertUiThread, Display.getDefault()::asyncExec, new DummyHost(), null, new EventBus(),
		                                              java.time.Clock.systemUTC(), () -> false, null);
		final AgentConversationManager manager = new AgentConversationManager(context);
		final SessionKey key = new SessionKey(repository, repository);
		final AgentProcessModel model = new AgentProcessModel();
		model.setMode(true, true, false);
		manager.subscribe(key, items -> model.setInputItems((List<SessionItem>) items));
		TestDisplay.waitFor(() -> !model.getInputItems().isEmpty());
		model.selectSessions(List.of(id));

		final List<Object> questions = new ArrayList<>();
		Display.getDefault().timerExec(50, () -> {
			final Shell dialog = shell.getShells()[0];
			questions.add(((Label) dialog.getChildren()[0]).getText());
			questions.add(((Label) dialog.getChildren()[1]).getText());
			((org.eclipse.swt.widgets.Button) dialog.getChildren()[2]).notifyListeners(org.eclipse.swt.SWT.Selection, null);
		});
		new DeleteSessionAction(manager, model, key, new ParentWindow(shell)).run();
		TestDisplay.waitFor(() -> model.getInputItems().isEmpty());
		assertEquals(List.of(DeleteMessages.deleteConfirmation(1), DeleteMessages.deleteDescription(1, false, false)), questions);
		assertEquals(List.of(), java.nio.file.Files.list(AgentPaths.getAgentRoot(repository.resolve(".git"))).toList());
	}

	/** Closes the next dialogs the shell opens and adds their message. */
	private void closeDialogs(List<Object> messages) {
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
