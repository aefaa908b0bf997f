package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The old and the new text of one file of a diff source: `git show <revision>:<path>`, or the
 * working tree file; a file missing on a side is empty there.
 */
final class PreparedFiles {

	final String[] files;
	/**
	 * The working tree file when the new side is the working tree, else null.
	 */
	@Nullable
	final Path workingFile;

	private PreparedFiles(@NotNull String[] files, @Nullable Path workingFile) {
		this.files = files;
		this.workingFile = workingFile;
	}

	@NotNull
	static PreparedFiles prepare(@NotNull DiffOptions options, @NotNull DiffSource source, @NotNull String path) throws DiffException {
		final String oldText = show(options, CommitDiffBuilder.oldRevision(source), path);
		final Commit commit = source.getCommit();
		if (!commit.isWorkingTree()) {
			return new PreparedFiles(new String[] {oldText, show(options, commit.getId(), path)}, null);
		}
		final Path file = options.repository.toPath().resolve(path);
		try {
			return new PreparedFiles(new String[] {oldText, Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : ""}, file);
		}
		catch (IOException e) {
			throw new DiffException("Could not read " + file + ": " + e.getMessage());
		}
	}

	@NotNull
	private static String show(@NotNull DiffOptions options, @Nullable String revision, @NotNull String path) throws DiffException {
		if (revision == null) {
			return "";
		}
		final byte[] text = GitCli.tryRun(options.repository, "show", revision + ":" + path);
		if (text != null) {
			return new String(text, StandardCharsets.UTF_8);
		}
		// the revision exists, the file does not
		GitCli.run(options.repository, "rev-parse", "--verify", "--quiet", revision + "^{commit}");
		return "";
	}
}
