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
