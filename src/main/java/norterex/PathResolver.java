/*
 * Builds ordered, duplicate-free lists of places where a program may be installed. Each list is
 * derived from a given environment map, operating system and optional home folder; variables are
 * read only from that map. Each candidate method only proposes paths, and the list order is the
 * priority. firstValid then returns the first path that a validator accepts, and isRunnable is one
 * such test, which actually runs the file. Throughout, a blank or missing variable counts as
 * unset, and a value that is not a valid path is skipped.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the places where an installed command-line program may be, for one operating system,
 * environment and home folder.
 */
final class PathResolver {

	@NotNull
	private final Map<String, String> env;
	@NotNull
	private final OperatingSystem os;
	@Nullable
	private final Path home;

	PathResolver(@NotNull Map<String, String> env, @NotNull OperatingSystem os, @Nullable Path home) {
		this.env = env;
		this.os = os;
		this.home = home;
	}

	@NotNull
	static OperatingSystem currentOs() {
		// A missing os.name property becomes an empty string and so maps to UNSUPPORTED.
		final String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return OperatingSystem.WINDOWS;
		}
		if (name.startsWith("mac")) {
			return OperatingSystem.MAC;
		}
		return name.startsWith("linux") ? OperatingSystem.LINUX : OperatingSystem.UNSUPPORTED;
	}

	/**
	 * Tells the callback which candidate is about to be run with which arguments.
	 */
	static boolean probe(@NotNull Path candidate, @NotNull List<String> args, @NotNull BiPredicate<Path, List<String>> callback) {
		// Returns the callback's answer unchanged.
		return callback.test(candidate, args);
	}

	/**
	 * @return whether the file runs with the arguments and exits with 0 within ten seconds
	 */
	static boolean isRunnable(@NotNull Path candidate, @NotNull List<String> args) {
		// Directories and missing files are rejected before any process starts.
		if (!Files.isRegularFile(candidate)) {
			return false;
		}
		final List<String> command = new ArrayList<>();
		command.add(candidate.toString());
		command.addAll(args);
		try {
			final Process process = new ProcessBuilder(command)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD)
					.start();
			// Closing stdin lets a program that reads input see end of stream instead of waiting
			// out the timeout.
			process.getOutputStream().close();
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				// A process still running after ten seconds is killed and counted as not runnable.
				process.destroyForcibly();
				return false;
			}
			return process.exitValue() == 0;
		}
		catch (IOException e) {
			return false;
		}
		catch (InterruptedException e) {
			// The interrupt flag is set again so callers further up still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Nullable
	static Path firstValid(@NotNull Collection<Path> candidates, @NotNull PathValidator validator) throws IOException {
		for (Path candidate : candidates) {
			// Candidates are tried in list order and the first accepted one wins; an IOException
			// from the validator stops the search and propagates.
			if (validator.isValid(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	static void addCandidate(@NotNull List<Path> candidates, @Nullable Path candidate) {
		// Null is ignored, and an equal path already in the list keeps its earlier position, so
		// the first occurrence sets the priority.
		if (candidate != null && !candidates.contains(candidate)) {
			candidates.add(candidate);
		}
	}

	/**
	 * @return the files of that name in the folders of PATH (with the PATHEXT extensions on Windows)
	 */
	@NotNull
	Collection<Path> searchPath(@NotNull String name) {
		final List<Path> candidates = new ArrayList<>();
		final String path = getEnv("PATH");
		if (path == null) {
			return candidates;
		}
		final String separator = os == OperatingSystem.WINDOWS ? ";" : ":";
		final List<String> extensions = new ArrayList<>();
		if (os == OperatingSystem.WINDOWS) {
			final String pathExt = getEnv("PATHEXT");
			// Without PATHEXT, a fixed list of extensions is used; blank entries, for example from
			// a trailing semicolon, are skipped, and extensions are lowercased.
			for (String extension : (pathExt != null ? pathExt : ".COM;.EXE;.BAT;.CMD").split(";")) {
				if (!extension.isBlank()) {
					extensions.add(extension.toLowerCase(Locale.ROOT));
				}
			}
		}
		else {
			// On other systems the single empty extension tries the bare name.
			extensions.add("");
		}
		// Folders come in the outer loop, so PATH order wins. For example, on Windows with PATH
		// "C:\a;C:\b", PATHEXT ".EXE;.CMD" and name "git", the result is C:\a\git.exe,
		// C:\a\git.cmd, C:\b\git.exe and C:\b\git.cmd.
		for (String folder : path.split(separator)) {
			final Path directory = toPath(folder);
			if (directory != null) {
				for (String extension : extensions) {
					addCandidate(candidates, directory.resolve(name + extension));
				}
			}
		}
		return candidates;
	}

	/**
	 * Windows package managers: WinGet links and packages, npm, Scoop and Chocolatey.
	 */
	@NotNull
	List<Path> packageCandidates(@NotNull String name, @NotNull String wingetId, @NotNull List<String> executables) throws IOException {
		final List<Path> candidates = new ArrayList<>();
		final Path localAppData = localAppData();
		if (localAppData != null) {
			final Path winget = localAppData.resolve("Microsoft/WinGet");
			addCandidate(candidates, winget.resolve("Links").resolve(name + ".exe"));
			final Path packages = winget.resolve("Packages");
			if (Files.isDirectory(packages)) {
				// The glob matches package folders named after the WinGet id followed by an
				// underscore. Each listed executable path is resolved inside every match, and the
				// try closes the directory stream.
				try (var folders = Files.newDirectoryStream(packages, wingetId + "_*")) {
					for (Path folder : folders) {
						for (String executable : executables) {
							addCandidate(candidates, folder.resolve(executable));
						}
					}
				}
			}
		}
		final Path appData = envPath("APPDATA");
		if (appData != null) {
			addCandidate(candidates, appData.resolve("npm").resolve(name + ".cmd"));
		}
		// SCOOP from the environment wins; otherwise home/scoop is used, and without a home folder
		// Scoop is skipped.
		final Path scoop = envPath("SCOOP") != null ? envPath("SCOOP") : home != null ? home.resolve("scoop") : null;
		if (scoop != null) {
			addCandidate(candidates, scoop.resolve("shims").resolve(name + ".exe"));
		}
		final Path chocolatey = envPath("ChocolateyInstall");
		if (chocolatey != null) {
			addCandidate(candidates, chocolatey.resolve("bin").resolve(name + ".exe"));
		}
		return candidates;
	}

	/**
	 * Homebrew, MacPorts and the system's command folders.
	 */
	@NotNull
	List<Path> systemCandidates(@NotNull List<String> names, @NotNull String formula) {
		final List<Path> folders = new ArrayList<>();
		// For each prefix, both its bin folder and the formula's opt bin are listed. For example,
		// formula "node" gives /opt/homebrew/bin, then /opt/homebrew/opt/node/bin, and so on.
		// Names loop inside folders, so folder order wins.
		for (String prefix : List.of("/opt/homebrew", "/usr/local", "/home/linuxbrew/.linuxbrew")) {
			folders.add(Path.of(prefix, "bin"));
			folders.add(Path.of(prefix, "opt", formula, "bin"));
		}
		if (home != null) {
			folders.add(home.resolve(".linuxbrew/bin"));
		}
		folders.addAll(List.of(Path.of("/opt/local/bin"), Path.of("/usr/bin"), Path.of("/bin"), Path.of("/snap/bin")));
		final List<Path> candidates = new ArrayList<>();
		for (Path folder : folders) {
			for (String name : names) {
				addCandidate(candidates, folder.resolve(name));
			}
		}
		return candidates;
	}

	@Nullable
	Path envPath(@NotNull String name) {
		final String value = getEnv(name);
		return value != null ? toPath(value) : null;
	}

	@Nullable
	Path localAppData() {
		final Path path = envPath("LOCALAPPDATA");
		// LOCALAPPDATA wins; without it home/AppData/Local is used, and null comes back only when
		// both are missing.
		return path != null || home == null ? path : home.resolve("AppData/Local");
	}

	@Nullable
	Path homeDir() {
		return home;
	}

	/**
	 * Folders where users put programs by hand.
	 */
	@NotNull
	List<Path> fallbackCandidates(@NotNull String name) {
		final List<Path> candidates = new ArrayList<>();
		if (home != null) {
			// Only on Windows is ".exe" appended to the file name.
			final String file = os == OperatingSystem.WINDOWS ? name + ".exe" : name;
			addCandidate(candidates, home.resolve("bin").resolve(file));
			addCandidate(candidates, home.resolve(".cargo/bin").resolve(file));
		}
		return candidates;
	}

	/**
	 * @return the global node_modules folders of npm
	 */
	@NotNull
	List<Path> nodeModuleRoots() {
		final List<Path> roots = new ArrayList<>();
		// Each prefix variable that is set adds one root: prefix/node_modules on Windows,
		// otherwise prefix/lib/node_modules.
		for (String variable : List.of("NPM_CONFIG_PREFIX", "npm_config_prefix", "PREFIX")) {
			final Path prefix = envPath(variable);
			if (prefix != null) {
				addCandidate(roots, os == OperatingSystem.WINDOWS ? prefix.resolve("node_modules") : prefix.resolve("lib/node_modules"));
			}
		}
		if (os == OperatingSystem.WINDOWS) {
			final Path appData = envPath("APPDATA");
			if (appData != null) {
				addCandidate(roots, appData.resolve("npm/node_modules"));
			}
		}
		else {
			if (home != null) {
				addCandidate(roots, home.resolve(".npm-global/lib/node_modules"));
				addCandidate(roots, home.resolve(".local/lib/node_modules"));
			}
			for (String prefix : List.of("/opt/homebrew", "/usr/local", "/usr")) {
				addCandidate(roots, Path.of(prefix, "lib/node_modules"));
			}
		}
		return roots;
	}

	@Nullable
	private String getEnv(@NotNull String name) {
		final String value = env.get(name);
		// Blank values are treated like missing ones, so callers test only for null.
		return value != null && !value.isBlank() ? value : null;
	}

	@Nullable
	private static Path toPath(@NotNull String value) {
		try {
			// The value is trimmed first; strings the platform rejects as paths give null instead
			// of an exception.
			return value.isBlank() ? null : Path.of(value.trim());
		}
		catch (InvalidPathException e) {
			return null;
		}
	}
}
