/*
 * Drives AgentLaunch.createSession end to end for three backends against a freshly initialised git
 * repository. Each test gets its config object from an AgentBackendDetector over a config path in
 * the temp folder, adjusts executable and argument templates, and launches. The three launch
 * overloads funnel into one that wraps a CompletableFuture in an AgentRunListener, so a test waits
 * on the future for the finished session or for the error message as an IOException. Configuration
 * problems show up as IOExceptions thrown by createSession itself, while process failures arrive
 * later through onError. The tests check both paths, the argv the process receives, the transcript
 * text and the folders a launch leaves behind.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentLaunchTest {

	/**
	 * Argument template for the CodexAgent; the argv expected below shows ${model} and
	 * ${reasoningEffort} filled in, the service_tier and model_context_window pairs not appearing
	 * at all, and permission options added before app-server.
	 */
	private static final String CODEX_ARGUMENTS = "-c model=${model} -c model_reasoning_effort=${reasoningEffort} -c service_tier=${serviceTier} "
	                                              + "-c model_context_window=${contextWindow} app-server --stdio";

	/**
	 * JUnit gives each test a fresh directory; the repository, wrapper script, argv.txt and ai.yml
	 * all live under it.
	 */
	@TempDir
	Path folder;

	@Test
	void codexRunsOnTheStandInInsideTheSandbox() throws Exception {
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		final Path argv = folder.resolve("argv.txt");
		final Path codex = folder.resolve("codex");
		// Wrapper script that writes each argument it receives on its own line to argv.txt and
		// then execs the script under stubs/codex with the same arguments, so the exact argv can
		// be read back; readAllLines recovers it as long as no argument contains a newline.
		Files.writeString(codex, "#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + argv + "'\nexec '"
		                         + Path.of("stubs/codex/codex").toAbsolutePath() + "' \"$@\"\n");
		// The launch needs the execute bit; asserting the result stops the test here if the file
		// system refuses it, instead of failing later with a vaguer launch error.
		assertTrue(codex.toFile().setExecutable(true));
		final AgentBackendRegistry host = AgentBackendRegistry.createDefault();
		// The cast to CodexAgent gives access to the executable and argument setters used next.
		final CodexAgent agent = (CodexAgent)new AgentBackendDetector(host, host, ConfigNode.load(folder.resolve("ai.yml")), folder)
				.getBackendState(CodexAgentBackend.INSTANCE);
		agent.setExecutable(codex);
		agent.setArguments(CODEX_ARGUMENTS);

		// A resume with no session id fails before any process starts: createSession throws
		// directly, so the null future passed here is never touched by the listener.
		final IOException resume = assertThrows(IOException.class, () -> launch(agent, host, repository, LaunchMode.RESUME, null));
		assertEquals("Codex thread ID is missing for this resumed Agent session.", resume.getMessage());

		// Completed by onResult with the finished session, which must be the same object
		// createSession returned.
		final CompletableFuture<AgentSession> done = new CompletableFuture<>();
		final AgentSession session = launch(agent, host, repository, LaunchMode.NEW, done);
		assertEquals(session, done.get(30, TimeUnit.SECONDS));
		// Read only after the future completes, by which point the wrapper has run and written the
		// file.
		final List<String> arguments = Files.readAllLines(argv);
		final String gitDir = repository.resolve(".git").toString();
		// The prompt is not in argv, only -c options and the subcommand; effort low comes from the
		// ModelSettings built in launch, and the repository's .git folder gets write access next
		// to the workspace roots.
		assertEquals(List.of("-c", "model=gpt-6.2-sol", "-c", "model_reasoning_effort=low", "-c", "features.request_permissions_tool=true",
		                     "-c", "approval_policy='on-request'", "-c", "approvals_reviewer='user'", "-c", "default_permissions='norterex-repository'",
		                     "-c", "permissions.norterex-repository={extends=':workspace',filesystem={':workspace_roots'={'.'='write'},'" + gitDir
		                           + "'='write'},network={enabled=false}}", "app-server", "--stdio"), arguments);
		// Entries without text map to null and are dropped, leaving the single reply line.
		final List<String> texts = session.getEntries().stream().map(CodexTranscripts::extractText).filter(Objects::nonNull).toList();
		// Worked example: the default prompt "fix the flaky test" has 4 words, and the reply lists
		// them in reverse order.
		assertEquals(List.of("Codex stand-in (model gpt-6.2-sol, effort low, folder " + repository + ") read 4 words: test flaky the fix"), texts);
		// A NEW run must leave a thread id on the CodexProcess.
		assertNotNull(((CodexProcess)session).getThreadId());
		// At least one transcript entry is one the backend's notification filter discards, that
		// is, filter returns null for it.
		assertTrue(session.getEntries().stream().anyMatch(item -> CodexAgentBackend.INSTANCE.getNotificationFilter().filter(item) == null));
	}

	@Test
	void dummyProcessAnswersThroughItsTranscript() throws Exception {
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		// AgentRegistry.convert turns the single dummy backend into the registry the detector
		// consults; the dummy also serves as the AgentStorage passed to launch.
		final CliAgentConfig agent = (CliAgentConfig)new AgentBackendDetector(AgentRegistry.convert(dummy), dummy,
				ConfigNode.load(folder.resolve("ai.yml")), folder).getBackendState(dummy);
		// The dummy's default config can launch with no further setup.
		assertTrue(agent.isLaunchable());

		final CompletableFuture<AgentSession> done = new CompletableFuture<>();
		final AgentSession session = launch(agent, dummy, repository, LaunchMode.NEW, done);
		done.get(30, TimeUnit.SECONDS);
		final List<String> texts = session.getEntries().stream().map(dummy::extractText).filter(Objects::nonNull).toList();
		// Worked example: the four-word default prompt yields the single reply "hello, 4!".
		assertEquals(List.of("hello, 4!"), texts);
	}

	@Test
	void claudeRunFillsVariablesAndPreparesTheAgentHome() throws Exception {
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		final ClaudeAgentBackend claude = ClaudeAgentBackend.INSTANCE;
		final CliAgentConfig agent = (CliAgentConfig)new AgentBackendDetector(AgentRegistry.convert(claude), claude,
				ConfigNode.load(folder.resolve("ai.yml")), folder).getBackendState(claude);
		// With the default config the launch first fails on the unset new-run arguments, as the
		// message assertion below shows.
		final IOException noExecutable = assertThrows(IOException.class, () -> launch(agent, claude, repository, LaunchMode.NEW, null));
		// Both ${model} and ${agentConfigDir} must be filled by the launch; the reply below shows
		// the model resolving to sonnet.
		agent.setNewArguments("-p --model ${model} --settings ${agentConfigDir}/settings.json");
		agent.setExecutable(Path.of("stubs/claude/claude").toAbsolutePath());
		// Setting only the new-run template is not enough for RESUME, which needs its own; session
		// id s1 goes through the six-argument overload.
		final IOException noResume = assertThrows(IOException.class, () -> launch(agent, claude, repository, LaunchMode.RESUME, null, "s1"));
		assertEquals(List.of("Agent arguments for new runs are not configured.", "Agent resume arguments are not configured."),
		             List.of(noExecutable.getMessage(), noResume.getMessage()));
		agent.setResumeArguments("-p --resume ${sessionId} --model ${model}");
		// isLaunchable still reports false here, yet the resume run below completes.
		assertFalse(agent.isLaunchable());

		final CompletableFuture<AgentSession> done = new CompletableFuture<>();
		// RESUME with session id s1 fills ${sessionId} in the resume template; ModelSettings
		// leaves the model null and the reply shows sonnet.
		final AgentSession session = launch(agent, claude, repository, LaunchMode.RESUME, done, "s1");
		done.get(30, TimeUnit.SECONDS);
		// Worked example: the one-line prompt "fix the flaky test" gives 4 words in 1 line, and
		// "flaky", at five letters, is the longest.
		assertEquals(List.of("Resuming session s1.", "Claude stand-in (model sonnet, folder " + repository + ") read 4 words in 1 lines.", "The longest word is 'flaky'."),
		             session.getEntries().stream().map(claude::extractText).filter(Objects::nonNull).toList());
		final CompletableFuture<AgentSession> failed = new CompletableFuture<>();
		// This template lacks -p and the run below sends an empty prompt, so the process exits
		// with code 1 and the failure arrives through onError rather than as a thrown exception.
		agent.setNewArguments("--settings ${agentConfigDir}");
		// Fixed here instead of generated inside launch so the test can locate the environment's
		// folder afterwards.
		final String environmentId = UUID.randomUUID().toString();
		launch(agent, claude, repository, LaunchMode.NEW, failed, null, environmentId, "");
		// get wraps the listener's IOException in an ExecutionException, so getCause yields it
		// with the process message.
		final Throwable error = assertThrows(Exception.class, () -> failed.get(30, TimeUnit.SECONDS)).getCause();
		assertEquals("Agent exited with code 1: claude stand-in: no prompt on standard input", error.getMessage());
		// The agent-home folder under .git/norterex/agent/<environmentId> is left in place after
		// the failed run.
		assertTrue(Files.isDirectory(repository.resolve(".git/norterex/agent/" + environmentId + "/agent-home")));
	}

	/**
	 * Defaults the session id to null, used for NEW runs and for the resume call that checks a
	 * missing id.
	 */
	private static AgentSession launch(AgentConfig agent, AgentStorage storage, Path repository, LaunchMode mode,
	                                   CompletableFuture<AgentSession> done) throws Exception {
		return launch(agent, storage, repository, mode, done, null);
	}

	private static AgentSession launch(AgentConfig agent, AgentStorage storage, Path repository, LaunchMode mode,
	                                   CompletableFuture<AgentSession> done, String sessionId) throws Exception {
		// Supplies a random environment id and the default prompt "fix the flaky test", whose four
		// words appear in the replies checked above.
		return launch(agent, storage, repository, mode, done, sessionId, UUID.randomUUID().toString(), "fix the flaky test");
	}

	private static AgentSession launch(AgentConfig agent, AgentStorage storage, Path repository, LaunchMode mode,
	                                   CompletableFuture<AgentSession> done, String sessionId, String environmentId, String prompt) throws Exception {
		// Bridges the callback API to the future; done must be non-null whenever a callback can
		// fire, so callers pass null only where createSession throws first.
		final AgentRunListener listener = new AgentRunListener() {
			@Override
			public void onResult(AgentRunResult result) {
				done.complete(result.getSession());
			}

			@Override
			public void onError(String message) {
				done.completeExceptionally(new IOException(message));
			}
		};
		// Only the reasoning effort "low" is set in ModelSettings, which is why effort low shows
		// in the replies while the model comes from each backend's own value.
		return AgentLaunch.createSession(agent, storage, listener, repository, repository.resolve(".git"), repository.toString(),
		                                 new ModelSettings(null, "low", null, null), new PerRunOptions(prompt, null), false, mode,
		                                 sessionId, environmentId);
	}
}
