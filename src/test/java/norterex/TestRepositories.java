/*
 * Git helpers for tests. init creates a repository on branch master with a committer identity, and
 * git runs any git command in a folder and returns its output. codexStandIn writes an executable
 * launcher script that passes a word delay to the script under stubs/codex.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Makes Git repositories in temporary folders for the tests.
 */
final class TestRepositories {

	private TestRepositories() {
	}

	static File init(Path folder) throws IOException, InterruptedException {
		Files.createDirectories(folder);
		git(folder.toFile(), "init", "-q", "-b", "master");
		// The identity lets later commit commands in the repository succeed.
		git(folder.toFile(), "config", "user.name", "Test");
		git(folder.toFile(), "config", "user.email", "test@example.com");
		return folder.toFile();
	}

	static String git(File repository, String... args) throws IOException, InterruptedException {
		final String[] command = new String[args.length + 1];
		command[0] = "git";
		System.arraycopy(args, 0, command, 1, args.length);
		// stderr is merged into stdout and all output is read before waitFor. This keeps the
		// process from stalling on a full pipe, and a failure reports git's own messages.
		final Process process = new ProcessBuilder(command).directory(repository).redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + output);
		}
		return output;
	}

	/**
	 * @return an executable in the folder that runs the Codex stand-in, streaming one word every {@code wordDelay} seconds
	 */
	static Path codexStandIn(Path folder, String wordDelay) throws IOException {
		final Path codex = folder.resolve("codex");
		// The script exports the word delay and execs stubs/codex/codex through a path made
		// absolute against the working directory, so tests must run from the project root; "$@"
		// passes the arguments through.
		Files.writeString(codex, "#!/bin/sh\nexport CODEX_STANDIN_WORD_DELAY=" + wordDelay + "\nexec '" + Path.of("stubs/codex/codex").toAbsolutePath() + "' \"$@\"\n");
		if (!codex.toFile().setExecutable(true)) {
			throw new IOException("cannot make " + codex + " executable");
		}
		return codex;
	}
}
