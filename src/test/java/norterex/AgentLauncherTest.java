/*
 * Checks that AgentLauncher reports every launch to run listeners registered on the
 * RepositoryModel: a new session id on success, a message on failure. Launches cover a commit, the
 * working tree, templates that ask for a per-session branch, and a missing executable. Results
 * arrive asynchronously, so each step polls with TestDisplay.waitFor before asserting. git
 * commands run against the repository confirm which branches and worktrees the launches created or
 * left behind.
 */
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
	void runsTellTheViewOfTheirNewSessionOrWhyTheyFailed() throws Exception {
		final Display display = Display.getDefault();
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		// An empty commit gives HEAD a hash for the commit launch below.
		TestRepositories.git(repository.toFile(), "commit", "-q", "--allow-empty", "-m", "first");
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final CliAgentConfig agent = (CliAgentConfig)configs.getBackendState(dummy);
		agent.setNewArguments(agent.getNewArguments().replace("3000", "50"));
		final AgentConversationManager manager = new AgentConversationManager(
			new AgentContext(Checks::assertUiThread, display::asyncExec, new DummyHost(), configs, new EventBus(), Clock.systemUTC(), () -> false, null));
		final RepositoryModel model = new RepositoryModel(manager, repository);
		final List<String> told = new ArrayList<>();
		model.addRunListener(new AgentRunListener() {
			@Override
			public void onResult(AgentRunResult result) {
				// Each success reads "true <sessionId>" for a new session, so substring(5) strips
				// the five characters of "true " to get the id.
				told.add(result.isNew() + " " + result.getSession().getTranscript().getSessionId());
			}

			@Override
			public void onError(String message) {
				told.add("error " + message);
			}
		});
		final AgentLauncher launcher = new AgentLauncher(model, new RepositoryTarget(repository, "repo"));
		final String commit = TestRepositories.git(repository.toFile(), "rev-parse", "--short", "HEAD").strip();

		launcher.launch(dummy, List.of(), new CommitId(commit));
		TestDisplay.waitFor(() -> !told.isEmpty());
		assertTrue(told.getFirst().startsWith("true "), told::toString);
		// Looks the session up by the id taken from the first report.
		final SessionState run = manager.getAgent(new SessionKey(repository, null), told.getFirst().substring(5));
		TestDisplay.waitFor(() -> !run.getNode().isRunning() && run.getNode().getView() != null && run.getNode().getView().text().contains("hello, "));
		// The launch prompt opens with a heading naming the short commit hash passed to launch.
		assertTrue(run.getNode().getView().getEntries().getFirst().startsWith("## Look at commit " + commit));

		// the Working tree row names no commit; arguments that use ${agentExecutionBranch} get a branch per session
		launcher.launch(dummy, List.of("a.txt"), new CommitId(""));
		// Changed after the working-tree launch, so only the next two launches get branches; their
		// reports are entries 2 and 3.
		agent.setNewArguments(agent.getNewArguments() + " ${agentExecutionBranch}");
		launcher.launch(dummy, List.of(), null);
		launcher.launch(dummy, List.of(), null);
		TestDisplay.waitFor(() -> told.size() == 4);
		assertTrue(told.stream().allMatch(entry -> entry.startsWith("true ")), told::toString);
		final String branches = TestRepositories.git(repository.toFile(), "for-each-ref", "--format=%(refname)", "refs/heads/agent/");
		// Exactly the two branches refs/heads/agent/<sessionId> for those two sessions exist.
		assertEquals(java.util.Set.of("refs/heads/agent/" + told.get(2).substring(5), "refs/heads/agent/" + told.get(3).substring(5)),
		             java.util.Set.copyOf(branches.lines().toList()));

		// a launch that fails leaves no worktree or branch behind
		agent.setExecutable(folder.resolve("missing"));
		launcher.launch(dummy, List.of("src/A.java"), new CommitId(commit));
		TestDisplay.waitFor(() -> told.size() == 5);
		assertTrue(told.get(4).startsWith("error "), told::toString);
		// git worktree list prints the main worktree plus one line per linked worktree, so five
		// lines means four linked worktrees remain and the failed launch added none.
		assertEquals(5, TestRepositories.git(repository.toFile(), "worktree", "list").lines().count());
		// The agent branch list matches the one taken before the failed launch.
		assertEquals(branches, TestRepositories.git(repository.toFile(), "for-each-ref", "--format=%(refname)", "refs/heads/agent/"));
	}
}
