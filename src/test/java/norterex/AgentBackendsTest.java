/*
 * Tests the agent backends on real files in a temporary folder. The first test covers lookup by
 * name in the default registry and the labels it registers. The second edits Codex settings, saves
 * them to ai.yml, reloads them through a fresh ConfigNode and detector, and checks that the values
 * and the detection timing come back. The others check which Codex config arguments are refused,
 * how commands are tokenized, and in which order Codex detection searches PATH, npm folders and
 * standalone releases.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentBackendsTest {

	@TempDir
	Path folder;

	@Test
	void registryFindsBackendsByTrimmedCaseInsensitiveName() {
		final AgentBackendRegistry registry = AgentBackendRegistry.createDefault();
		// The default registry lists Codex before Claude, and the assertion depends on that order.
		assertEquals(List.of(CodexAgentBackend.INSTANCE, ClaudeAgentBackend.INSTANCE), registry.getAgentTypes());
		// Lookup trims the name and ignores case, so "  CODEX " finds Codex, while a blank or
		// unknown name gives null.
		assertSame(CodexAgentBackend.INSTANCE, registry.findAgentType("  CODEX "));
		assertSame(ClaudeAgentBackend.INSTANCE, registry.findAgentType("Claude"));
		assertNull(registry.findAgentType("dummy"));
		assertNull(registry.findAgentType(" "));
		assertEquals("Codex", registry.sessionTitle(CodexAgentBackend.INSTANCE));

		final LabelRegistry labels = new LabelRegistry();
		// Labels are registered only for backends in the registry, so the dummy backend gets no
		// label.
		AgentBackendRegistry.registerLabels(labels);
		assertEquals("Run Claude", labels.getLabel(AgentBackendRegistry.keyFor(ClaudeAgentBackend.INSTANCE)));
		assertNull(labels.getLabel(AgentBackendRegistry.keyFor(DummyAgentBackend.INSTANCE)));
	}

	@Test
	void settingsPresetsPromptsAndDetectionStateSurviveAiYml() throws Exception {
		// The temporary folder is new, so ai.yml does not exist yet and the state starts from
		// defaults, such as the two presets checked below.
		final Path file = folder.resolve("ai.yml");
		final AgentBackendRegistry host = AgentBackendRegistry.createDefault();
		final ConfigNode root = ConfigNode.load(file);
		final AgentBackendDetector detector = new AgentBackendDetector(host, host, root, folder);
		final CodexAgent codex = (CodexAgent)detector.getBackendState(CodexAgentBackend.INSTANCE);
		assertEquals(List.of("Balanced", "Deep Reasoning"), codex.getPresets().stream().map(p -> ((AgentPreset)p).getName()).toList());
		codex.setExecutable(Path.of("/opt/codex"));
		codex.setArguments("-c model=${model} app-server --stdio");
		codex.setContextWindow(128000);
		codex.setSandboxing(SandboxMode.NO_SANDBOX);
		codex.toggleGlobalPrompt(new GlobalPrompt("Review the diff", new ModelSettings("gpt-6-luna", "high", null, null)));
		// The dismissal is stamped at 1000 ms; the auto-detect checks below measure from this
		// time.
		detector.dismissDetection(ClaudeAgentBackend.INSTANCE, 1000);
		codex.save();
		// The reread below builds a new ConfigNode from the file, so each value it checks must
		// have reached ai.yml through these saves.
		root.save();

		final AgentBackendDetector reread = new AgentBackendDetector(host, host, ConfigNode.load(file), folder);
		final CodexAgent read = (CodexAgent)reread.getBackendState(CodexAgentBackend.INSTANCE);
		assertEquals(Path.of("/opt/codex"), read.getExecutable());
		// The ${model} placeholder is stored as written and is not resolved.
		assertEquals("-c model=${model} app-server --stdio", read.getNewArguments());
		assertEquals(128000, read.getEffectiveOverrides().getContextWindow());
		assertEquals(SandboxMode.NO_SANDBOX, read.getSandboxing());
		assertEquals(2, read.getPresets().size());
		final GlobalPrompt prompt = (GlobalPrompt)read.getGlobalPrompts().getFirst();
		assertEquals("Review the diff", prompt.getPrompt());
		assertEquals(new ModelSettings("gpt-6-luna", "high", null, null), prompt.getSettings());
		// A prompt equal to a stored one toggles it off, so the list becomes empty.
		read.toggleGlobalPrompt(prompt);
		assertTrue(read.getGlobalPrompts().isEmpty());

		// Codex has an executable set, so it is not auto-detected even at 5000 ms.
		assertFalse(reread.shouldAutoDetect(CodexAgentBackend.INSTANCE, 5000), "configured");
		// 1000 + 6 days = 518,401,000 ms is still inside the dismissal; at 1000 + 7 days =
		// 604,801,000 ms detection is offered again.
		assertFalse(reread.shouldAutoDetect(ClaudeAgentBackend.INSTANCE, 1000 + 6L * 24 * 3600 * 1000), "dismissed");
		assertTrue(reread.shouldAutoDetect(ClaudeAgentBackend.INSTANCE, 1000 + 7L * 24 * 3600 * 1000));
		reread.ignoreBackend(ClaudeAgentBackend.INSTANCE);
		// With Codex configured and Claude ignored, no backend is visible on day eight.
		assertEquals(List.of(), reread.getVisibleBackends(1000 + 8L * 24 * 3600 * 1000));
	}

	@Test
	void codexArgumentsRejectSandboxAndApprovalSettings() throws Exception {
		// This command line uses only the model, reasoning effort, service tier and context window
		// placeholders, so it must pass.
		CodexAgentBackend.validateConfigArguments("-c model=${model} -c model_reasoning_effort=${reasoningEffort} -c service_tier=${serviceTier} "
		                                      + "-c model_context_window=${contextWindow} app-server --stdio");
		// Each string sets a sandbox, approval or permission option, as a flag, with -c or in
		// --config= form, quoted or not; each one must throw IOException.
		for (String arguments : List.of("--yolo app-server", "-c sandbox_mode=danger app-server", "--config=approval_policy=never",
		                                "-c 'permissions.x=1' app-server", "--sandbox=read-only")) {
			assertThrows(IOException.class, () -> CodexAgentBackend.validateConfigArguments(arguments), arguments);
		}
		// Single quotes group words. A backslash before $ inside double quotes keeps ${y} literal.
		// The resolved value "v w" becomes part of a single token and is not split.
		assertEquals(List.of("a b", "x${y}", "-c", "k=v w"),
		             CommandTokenizer.tokenize("'a b' \"x\\${y}\" -c k=${v}", name -> "v w", null));
		// Names come back in order of appearance; a ${...} inside single quotes is not a variable.
		assertEquals(List.of("model", "sessionId"), CommandTokenizer.variableNames("--model ${model} '${notAVariable}' --resume ${sessionId}"));
		// An unclosed ${ and a variable the resolver maps to null both fail with ParseException.
		assertThrows(java.text.ParseException.class, () -> CommandTokenizer.variableNames("--model ${model"));
		assertThrows(java.text.ParseException.class, () -> CommandTokenizer.tokenize("x ${sessionId}", name -> null, null));
	}

	@Test
	void codexDetectorSearchesInstallFoldersThenNewestStandaloneRelease() throws Exception {
		final Path home = folder.resolve("home");
		// PATH points only at folder/bin, which stays empty until the last step.
		final Map<String, String> env = Map.of("PATH", folder.resolve("bin").toString());
		final CodexDetectionResult none = CodexDetector.detect(env, OperatingSystem.LINUX, home, Files::isRegularFile);
		// When nothing is found, no confirmation is asked, and the details point to the app-server
		// --help check.
		assertFalse(none.shouldConfirm());
		assertEquals("Codex was not detected.", none.getMessage());
		assertTrue(none.getDetails().contains("app-server --help"));

		final Path releases = home.resolve(".codex/packages/standalone/releases");
		final Path older = createFile(releases.resolve("0.9.0-x86_64-unknown-linux-musl/bin/codex"));
		// 0.10.1 must beat 0.9.0, which needs a numeric comparison because as text "0.9.0" is
		// greater; the 1.0.0 darwin build is ignored on LINUX although its version is highest.
		final Path newer = createFile(releases.resolve("0.10.1-aarch64-unknown-linux-musl/codex"));
		createFile(releases.resolve("1.0.0-x86_64-apple-darwin/codex"));
		assertEquals(newer, CodexDetector.detect(env, OperatingSystem.LINUX, home, Files::isRegularFile).getExecutable());
		// The predicate decides which candidates exist; hiding the newer release falls back to the
		// older one.
		assertEquals(older, CodexDetector.detect(env, OperatingSystem.LINUX, home, path -> Files.isRegularFile(path) && !path.equals(newer)).getExecutable());

		// An npm global install takes precedence over the standalone releases.
		final Path npm = createFile(home.resolve(".npm-global/lib/node_modules/@openai/codex/node_modules/@openai/codex-linux-x64/vendor/x86_64-unknown-linux-musl/codex/codex"));
		assertEquals(npm, CodexDetector.detect(env, OperatingSystem.LINUX, home, Files::isRegularFile).getExecutable());

		// A codex on PATH wins over all other places, and only this find asks for confirmation and
		// fills in arguments and a model.
		final Path onPath = createFile(folder.resolve("bin/codex"));
		final CodexDetectionResult found = CodexDetector.detect(env, OperatingSystem.LINUX, home, Files::isRegularFile);
		assertTrue(found.shouldConfirm());
		assertEquals(onPath, found.getExecutable());
		assertTrue(found.getArguments().endsWith("app-server --stdio"));
		assertEquals("gpt-6.2-sol", found.getModel());
	}

	/**
	 * Creates the parent folders and a small shell script, and returns the file's path.
	 */
	private static Path createFile(Path file) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, "#!/bin/sh\n");
	}
}
