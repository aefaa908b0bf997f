/*
 * Locates a Codex executable on Windows, macOS or Linux by walking candidate paths in three tiers
 * and returning the first one the validator accepts. The first tier is PATH plus installer
 * locations, the second is package-manager and npm layouts, and the third is versioned standalone
 * release directories sorted newest first. detectCodexPath accepts any regular file.
 * detectCodexWith instead checks each candidate by running it with "app-server --help". detect
 * wraps the outcome as either a launch spec with an argument template or a failure carrying a
 * message key and explanation.
 */
package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CodexDetector {
	private static final List<String> WINDOWS_TARGETS = List.of("x86_64-pc-windows-msvc", "aarch64-pc-windows-msvc");
	private static final List<String> MAC_TARGETS = List.of("x86_64-apple-darwin", "aarch64-apple-darwin");
	private static final List<String> LINUX_TARGETS = List.of("x86_64-unknown-linux-musl", "aarch64-unknown-linux-musl");

	@Nullable
	static Path detectCodexPath() throws IOException {
		// An unsupported OS yields null here rather than a failure result.
		OperatingSystem os = PathResolver.currentOs();
		if (os == OperatingSystem.UNSUPPORTED) {
			return null;
		}
		CodexLocation location = CodexDetector.findCodex(
				System.getenv(), os, CodexDetector.systemPropertyPath("user.home"),
				Files::isRegularFile);
		return location != null ? location.getPath() : null;
	}

	@NotNull
	static CodexDetectionResult detectCodexWith(@NotNull BiPredicate<Path, List<String>> probeCallback) throws IOException {
		return CodexDetector.detect(System.getenv(), PathResolver.currentOs(), CodexDetector.systemPropertyPath("user.home"), candidate -> {
			// Each candidate is passed to probe together with the caller's callback, and
			// isRunnable with the same arguments decides acceptance.
			List<String> helpArgs = List.of("app-server", "--help");
			PathResolver.probe(candidate, helpArgs, probeCallback);
			return PathResolver.isRunnable(candidate, helpArgs);
		});
	}

	@NotNull
	static CodexDetectionResult detect(
			@NotNull Map<String, String> env,
			@NotNull OperatingSystem os,
			@Nullable Path homeDir,
			@NotNull PathValidator validator) throws IOException {
		// Returns a failure without searching, so findCodex and notFoundResult never see
		// UNSUPPORTED.
		if (os == OperatingSystem.UNSUPPORTED) {
			return new CodexDetectionResult(null, new DetectionFailure(
					"sgAiCodexAutoDetectUnsupportedOs",
					"Codex auto-detect is not available on this operating system.",
					"NorteRex did not change the Codex configuration."));
		}
		CodexLocation location = CodexDetector.findCodex(env, os, homeDir, validator);
		if (location == null) {
			return new CodexDetectionResult(null, CodexDetector.notFoundResult(os));
		}
		return new CodexDetectionResult(CodexDetector.toLaunchSpec(location), null);
	}

	@Nullable
	private static CodexLocation findCodex(
			@NotNull Map<String, String> env,
			@NotNull OperatingSystem os,
			@Nullable Path homeDir,
			@NotNull PathValidator validator) throws IOException {
		// Search order: PATH and installer locations, then package managers, then standalone releases.
		PathResolver resolver = new PathResolver(env, os, homeDir);
		// The LinkedHashSet keeps PATH hits first and drops installer candidates that repeat a
		// PATH entry.
		LinkedHashSet<Path> installCandidates = new LinkedHashSet<>(resolver.searchPath("codex"));
		installCandidates.addAll(CodexDetector.collectInstallCandidates(resolver, os));
		Path installed = PathResolver.firstValid(installCandidates, validator);
		if (installed != null) {
			return new CodexLocation(installed);
		}
		List<Path> packageCandidates = new ArrayList<>();
		// Windows looks up the package by name and id with three possible executable names; other
		// systems search system command directories. npm layouts are appended in both cases.
		if (os == OperatingSystem.WINDOWS) {
			packageCandidates.addAll(resolver.packageCandidates("codex", "OpenAI.Codex", List.of("codex.exe", "codex-x86_64-pc-windows-msvc.exe", "codex-aarch64-pc-windows-msvc.exe")));
		} else {
			packageCandidates.addAll(resolver.systemCandidates(List.of("codex"), "codex"));
		}
		packageCandidates.addAll(CodexDetector.npmCandidates(resolver, os));
		Path packaged = PathResolver.firstValid(packageCandidates, validator);
		if (packaged != null) {
			return new CodexLocation(packaged);
		}
		// Releases arrive sorted newest first, so the first valid one wins.
		for (CodexRelease release : CodexDetector.standaloneCandidates(resolver, os)) {
			if (!validator.isValid(release.getPath())) continue;
			return new CodexLocation(release.getPath());
		}
		return null;
	}

	@NotNull
	private static AgentLaunchSpec toLaunchSpec(@NotNull CodexLocation location) {
		// The template leaves placeholders for model, reasoning effort, service tier and context
		// window, and ends by starting the app server over stdio.
		return new AgentLaunchSpec(location.getPath(), "-c model=${model} -c model_reasoning_effort=${reasoningEffort} -c service_tier=${serviceTier} -c model_context_window=${contextWindow} app-server --stdio", "", CodexAgentBackend.INSTANCE.getDefaultModel(), null);
	}

	@NotNull
	private static DetectionFailure notFoundResult(@NotNull OperatingSystem os) {
		// Each message lists the places searched on that OS.
		String details = switch (os) {
			case WINDOWS -> "NorteRex looked for codex in PATH, standalone installer locations (including CODEX_HOME and CODEX_INSTALL_DIR), and WinGet, npm, Scoop and Chocolatey locations, validated candidates with 'codex app-server --help', and did not change the Codex configuration.";
			case MAC -> "NorteRex looked for codex in PATH, standalone installer locations (including CODEX_HOME and CODEX_INSTALL_DIR), and Homebrew, npm, MacPorts and system command directories, validated candidates with 'codex app-server --help', and did not change the Codex configuration.";
			case LINUX -> "NorteRex looked for codex in PATH, standalone installer locations (including CODEX_HOME and CODEX_INSTALL_DIR), and Homebrew, npm and system command directories, validated candidates with 'codex app-server --help', and did not change the Codex configuration.";
			case UNSUPPORTED -> throw new IllegalStateException("Unsupported OS should already have been handled");
		};
		return new DetectionFailure("sgAiCodexAutoDetectNotFound", "Codex was not detected.", details);
	}

	@NotNull
	private static List<Path> collectInstallCandidates(@NotNull PathResolver resolver, @NotNull OperatingSystem os) {
		List<Path> candidates = new ArrayList<>();
		// CODEX_INSTALL_DIR is tried before the per-OS default install directory.
		Path installDir = resolver.envPath("CODEX_INSTALL_DIR");
		if (installDir != null) {
			PathResolver.addCandidate(candidates, installDir.resolve(CodexDetector.binaryName(os)));
		}
		if (os == OperatingSystem.WINDOWS) {
			Path localAppData = resolver.localAppData();
			if (localAppData != null) {
				PathResolver.addCandidate(candidates, localAppData.resolve("Programs/OpenAI/Codex/bin").resolve("codex.exe"));
			}
		} else if (resolver.homeDir() != null) {
			PathResolver.addCandidate(candidates, resolver.homeDir().resolve(".local/bin").resolve("codex"));
		}
		// The standalone "current" install is checked both in its bin subdirectory and at its top
		// level.
		Path standaloneRoot = CodexDetector.standaloneRoot(resolver);
		if (standaloneRoot != null) {
			PathResolver.addCandidate(candidates, standaloneRoot.resolve("current/bin").resolve(CodexDetector.binaryName(os)));
			PathResolver.addCandidate(candidates, standaloneRoot.resolve("current").resolve(CodexDetector.binaryName(os)));
		}
		// Generic fallback locations come last within this first tier.
		candidates.addAll(resolver.fallbackCandidates("codex"));
		return candidates;
	}

	@Nullable
	private static Path standaloneRoot(@NotNull PathResolver resolver) {
		// CODEX_HOME takes priority; otherwise the root falls back to ".codex" under the home
		// directory, e.g. /home/u gives /home/u/.codex/packages/standalone. If neither is
		// available, there is no root.
		Path codexHome = resolver.envPath("CODEX_HOME");
		if (codexHome == null && resolver.homeDir() != null) {
			codexHome = resolver.homeDir().resolve(".codex");
		}
		return codexHome != null ? codexHome.resolve("packages/standalone") : null;
	}

	@NotNull
	private static List<Path> npmCandidates(@NotNull PathResolver resolver, @NotNull OperatingSystem os) {
		ArrayList<Path> candidates = new ArrayList<>();
		String platform = switch (os) {
			case WINDOWS -> "win32";
			case MAC -> "darwin";
			case LINUX -> "linux";
			case UNSUPPORTED -> throw new IllegalStateException("Unsupported OS should already have been handled");
		};
		for (Path moduleRoot : resolver.nodeModuleRoots()) {
			Path codexPackage = moduleRoot.resolve("@openai/codex");
			// The bin/codex.js launcher is considered only outside Windows.
			if (os != OperatingSystem.WINDOWS) {
				PathResolver.addCandidate(candidates, codexPackage.resolve("bin/codex.js"));
			}
			for (String target : CodexDetector.targetTriples(os)) {
				// For example, LINUX with target aarch64-unknown-linux-musl gives
				// "@openai/codex-linux-arm64", and the x86_64 target gives
				// "@openai/codex-linux-x64".
				String platformPackage = "@openai/codex-" + platform + (target.startsWith("aarch64") ? "-arm64" : "-x64");
				// Each platform package is looked for in three places: nested under the codex
				// package, beside it at the module root, and the codex package itself. Every place
				// adds vendor/<target>/bin and vendor/<target>/codex paths, giving 12 vendor paths
				// per module root.
				for (Path packageDir : List.of(codexPackage.resolve("node_modules").resolve(platformPackage), moduleRoot.resolve(platformPackage), codexPackage)) {
					Path vendorDir = packageDir.resolve("vendor").resolve(target);
					PathResolver.addCandidate(candidates, vendorDir.resolve("bin").resolve(CodexDetector.binaryName(os)));
					PathResolver.addCandidate(candidates, vendorDir.resolve("codex").resolve(CodexDetector.binaryName(os)));
				}
			}
		}
		return candidates;
	}

	@NotNull
	private static List<CodexRelease> standaloneCandidates(@NotNull PathResolver resolver, @NotNull OperatingSystem os) throws IOException {
		Path standaloneRoot = CodexDetector.standaloneRoot(resolver);
		if (standaloneRoot == null) {
			return List.of();
		}
		Path releasesDir = standaloneRoot.resolve("releases");
		// A missing releases directory yields an empty list instead of an IOException.
		if (!Files.isDirectory(releasesDir)) {
			return List.of();
		}
		ArrayList<CodexRelease> releases = new ArrayList<>();
		// Try-with-resources closes the stream, but an IOException while listing still reaches the
		// caller.
		try (DirectoryStream<Path> releaseDirs = Files.newDirectoryStream(releasesDir)) {
			for (Path releaseDir : releaseDirs) {
				if (!Files.isDirectory(releaseDir)) continue;
				CodexRelease release = CodexDetector.releaseFor(releaseDir, os);
				if (release == null) continue;
				releases.add(release);
			}
		}
		// Newest version first, ties broken by directory name descending
		releases.sort((first, second) -> {
			// Arguments are swapped so higher versions sort first.
			int result = VersionComparator.compare(second.getVersion(), first.getVersion());
			if (result != 0) {
				return result;
			}
			// Equal versions fall back to the directory name in descending order, which keeps the
			// order deterministic.
			return second.getDirName().compareTo(first.getDirName());
		});
		return releases;
	}

	@Nullable
	private static CodexRelease releaseFor(@NotNull Path releaseDir, @NotNull OperatingSystem os) {
		String dirName = releaseDir.getFileName().toString();
		for (String target : CodexDetector.targetTriples(os)) {
			// For example, "1.2.3-x86_64-unknown-linux-musl" matches the x86_64 Linux triple and
			// yields version "1.2.3".
			String suffix = "-" + target;
			// Only the first matching triple is used; directories for other platforms return null
			// after the loop.
			if (!dirName.endsWith(suffix)) continue;
			String version = dirName.substring(0, dirName.length() - suffix.length());
			// A name that is only "-" plus the triple leaves a blank version and is rejected.
			if (version.isBlank()) {
				return null;
			}
			Path binInBin = releaseDir.resolve("bin").resolve(CodexDetector.binaryName(os));
			// A binary in bin/ is preferred; otherwise the release directory's top level is used.
			// If neither is a regular file, the release is skipped.
			Path binary = Files.isRegularFile(binInBin) ? binInBin : releaseDir.resolve(CodexDetector.binaryName(os));
			return Files.isRegularFile(binary) ? new CodexRelease(binary, version, dirName) : null;
		}
		return null;
	}

	@NotNull
	private static List<String> targetTriples(@NotNull OperatingSystem os) {
		return switch (os) {
			case WINDOWS -> WINDOWS_TARGETS;
			case MAC -> MAC_TARGETS;
			case LINUX -> LINUX_TARGETS;
			case UNSUPPORTED -> List.of();
		};
	}

	@NotNull
	private static String binaryName(@NotNull OperatingSystem os) {
		return os == OperatingSystem.WINDOWS ? "codex.exe" : "codex";
	}

	@Nullable
	private static Path systemPropertyPath(@NotNull String propertyName) {
		// A missing or empty property, or a value that is not a valid path, gives null rather than
		// an exception.
		String value = NullableStrings.emptyToNull(System.getProperty(propertyName));
		if (value == null) {
			return null;
		}
		try {
			return Path.of(value);
		}
		catch (InvalidPathException e) {
			return null;
		}
	}
}
