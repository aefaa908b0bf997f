/*
 * Runs git as a child process in the given folder and returns its raw output. tryRun turns a
 * non-zero exit into null, and run turns that null into a DiffException and decodes the output as
 * UTF-8.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the git command line in a repository.
 */
final class GitCli {

	private GitCli() {
	}

	/**
	 * @return the standard output, or null when git exits with an error
	 */
	static byte[] tryRun(@NotNull File repository, @NotNull String... args) throws DiffException {
		final String[] command = new String[args.length + 3];
		command[0] = "git";
		command[1] = "-c";
		// Makes git print paths that contain non-ASCII characters unquoted.
		command[2] = "core.quotePath=false";
		System.arraycopy(args, 0, command, 3, args.length);
		try {
			final Process process = new ProcessBuilder(command).directory(repository).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Closing stdin gives git end-of-input at once if it tries to read. Standard error is
			// discarded.
			process.getOutputStream().close();
			final byte[] output = process.getInputStream().readAllBytes();
			// The output is read to its end before waiting, so a full pipe cannot stall the
			// process.
			return process.waitFor() == 0 ? output : null;
		}
		catch (IOException e) {
			throw new DiffException("git could not be run: " + e.getMessage());
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored before the cancellation is thrown.
			Thread.currentThread().interrupt();
			throw new CancelledException();
		}
	}

	@NotNull
	static String run(@NotNull File repository, @NotNull String... args) throws DiffException {
		final byte[] output = tryRun(repository, args);
		if (output == null) {
			throw new DiffException("git " + String.join(" ", args) + " failed.");
		}
		return new String(output, StandardCharsets.UTF_8);
	}
}
