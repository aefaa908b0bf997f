/*
 * Opens a NorteRex window on a fresh repository with user.home pointed at the temp folder, then
 * checks that asking for the agentCompact mode falls back to history, with the history control on
 * top of its StackPane.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs without the Dummy agent, in a JVM of its own. */
class AgentModeTest {

	@TempDir
	Path folder;

	@Test
	void agentModesFallBackToHistoryWhileNoAgentIsEnabled() throws Exception {
		System.setProperty("user.home", folder.toString());
		final NorteRex window = new NorteRex(Display.getDefault(), NorteRex.findWorkTree(TestRepositories.init(folder.resolve("repo"))));
		try {
			window.set(ViewMode.agentCompact, null);
			assertEquals(ViewMode.history, window.get());
			assertEquals(window.getHistory().getControl(), ((StackPane) window.getHistory().getControl().getParent()).getTopControl());
		}
		finally {
			window.getShell().dispose();
		}
	}
}
