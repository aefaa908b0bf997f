/*
 * Checks that findWorkTree returns null for a plain folder, then opens a window on a new
 * repository, checks its title and closes it through the Exit menu item.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NorteRexTest {

	@TempDir
	Path folder;

	@Test
	void opensTheRepositoryWindowAndExits() throws Exception {
		// Keeps any settings the window writes inside the temp folder.
		System.setProperty("user.home", folder.toString());
		final File plain = folder.resolve("plain").toFile();
		assertTrue(plain.mkdir());
		assertNull(NorteRex.findWorkTree(plain));

		final File repository = TestRepositories.init(folder.resolve("repo"));
		final Display display = Display.getDefault();
		final NorteRex window = new NorteRex(display, NorteRex.findWorkTree(repository));
		window.getShell().open();
		assertEquals("NorteRex - " + repository.getCanonicalPath(), window.getShell().getText());

		final MenuItem repositoryMenu = window.getShell().getMenuBar().getItem(0);
		final MenuItem[] items = repositoryMenu.getMenu().getItems();
		// Exit is taken to be the last item of the first menu.
		final MenuItem exit = items[items.length - 1];
		assertEquals("E&xit", exit.getText());
		exit.notifyListeners(SWT.Selection, null);
		// Exit disposes the shell before the listener call returns.
		assertTrue(window.getShell().isDisposed());
	}
}
