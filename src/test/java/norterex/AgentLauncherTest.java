package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentLauncherTest {
	@TempDir
	Path folder;

	@Test
	void dummyRunOnACommitEndsWithAStoredSessionShowingTheReply() throws Exception {
		final Display display = Display.getDefault();
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CliAgentConfig agent = (CliAgentConfig)configs.getBackendState(dummy);
		agent.setNewArguments(agent.getNewArguments().replace("3000", "50"));
		final AgentConversationManager manager = new AgentConversationManager(
			new AgentContext(Checks::assertUiThread, display::asyncExec, new DummyHost(), configs, new EventBus(), Clock.systemUTC(), () -> false, null));
		final AgentLauncher launcher = new AgentLauncher(new RepositoryModel(manager, repository), new RepositoryTarget(repository, "repo"));
		final List<String> launched = new ArrayList<>();
		launcher.attach(launched::add);

		launcher.launch(dummy, List.of(), new CommitId("abc123"));
		TestDisplay.waitFor(() -> !launched.isEmpty());
		final SessionState run = manager.getAgent(new SessionKey(repository, null), launched.getFirst());
		TestDisplay.waitFor(() -> !run.getNode().isRunning() && run.getNode().getView() != null && run.getNode().getView().text().contains("hello, "));
		assertTrue(run.getNode().getView().getEntries().getFirst().startsWith("## Look at commit abc123"));
		final Path process = AgentPaths.getConversationPath(repository.resolve(".git"), launched.getFirst()).resolve("process.json");
		TestDisplay.waitFor(() -> process.toFile().length() > 0);
		assertEquals(1, launched.size());
	}
}
