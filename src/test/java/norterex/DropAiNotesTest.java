/*
 * Drives the main window's "Drop AI Notes..." menu item against a real repository whose single
 * commit carries one note under the AI notes ref and one under Git's default notes ref. Each test
 * selects the item, presses one button in the dialog it opens, and then lists the notes refs with
 * git for-each-ref. Dropping must leave only refs/notes/commits with the person's note intact,
 * while cancelling must keep both refs.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropAiNotesTest {

	@TempDir
	Path folder;

	private final Display display = Display.getDefault();
	private File repository;
	private NorteRex window;

	@BeforeEach
	void setUp() throws Exception {
		repository = TestRepositories.init(folder);
		TestRepositories.git(repository, "commit", "-q", "--allow-empty", "-m", "first");
		// The AI note is added before the plain one, so the same commit ends up with notes under
		// two distinct refs that the tests can tell apart.
		TestRepositories.git(repository, "notes", "--ref=" + AiNoteSink.AI_NOTES_REF, "add", "-m", "written by an agent");
		TestRepositories.git(repository, "notes", "add", "-m", "written by a person");
		window = new NorteRex(display, repository);
		window.getShell().open();
	}

	@AfterEach
	void tearDown() {
		window.getShell().dispose();
	}

	@Test
	void dropRemovesOnlyTheAiNotes() throws Exception {
		answer("Drop");
		// The loop pumps SWT events until only the default notes ref remains, so the removal can
		// finish while events are dispatched; after ten seconds it fails and shows the refs it
		// still sees.
		final long end = System.currentTimeMillis() + 10000;
		while (!notesRefs().equals("refs/notes/commits")) {
			assertTrue(System.currentTimeMillis() < end, notesRefs());
			display.readAndDispatch();
		}
		assertEquals("written by a person\n", TestRepositories.git(repository, "notes", "show"));
	}

	@Test
	void cancelKeepsAllNotes() throws Exception {
		answer("Cancel");
		// A fixed wait gives any work started by the cancelled dialog time to run before the refs
		// are checked.
		Thread.sleep(500);
		assertEquals("refs/notes/ai\nrefs/notes/commits", notesRefs());
	}

	private void answer(String button) {
		// Searches the items of the menu bar's first menu by label; orElseThrow fails the test if
		// the item is absent.
		final MenuItem drop = Arrays.stream(window.getShell().getMenuBar().getItem(0).getMenu().getItems())
				.filter(item -> item.getText().equals("Drop AI Notes...")).findFirst().orElseThrow();
		// The dialog is looked up among the window's child shells right after this call, so the
		// selection handler must have opened it by the time the call returns.
		drop.notifyListeners(SWT.Selection, null);
		final Shell dialog = Arrays.stream(window.getShell().getShells()).filter(shell -> shell.getText().equals("Drop AI Notes")).findFirst().orElseThrow();
		for (Control control : dialog.getChildren()) {
			if (control instanceof Button candidate && candidate.getText().equals(button)) {
				candidate.notifyListeners(SWT.Selection, null);
				break;
			}
		}
		// Pressing either button must close the dialog at once; a label that matches no button
		// leaves it open and fails here.
		assertTrue(dialog.isDisposed());
	}

	private String notesRefs() throws Exception {
		// trim drops the trailing newline so the result compares as a newline-joined string, such
		// as "refs/notes/ai\nrefs/notes/commits" while both refs exist.
		return TestRepositories.git(repository, "for-each-ref", "--format=%(refname)", "refs/notes/").trim();
	}
}
