package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * How the diffs of a repository are computed: the repository, and the largest size (old and new
 * text together, in characters) a file diff may have.
 */
final class DiffOptions {

	static final long DEFAULT_MAX_SIZE = 4_000_000;

	final File repository;
	private final long maxSize;

	DiffOptions(@NotNull File repository, long maxSize) {
		this.repository = repository;
		this.maxSize = maxSize;
	}
}
