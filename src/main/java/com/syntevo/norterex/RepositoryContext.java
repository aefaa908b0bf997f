package com.syntevo.norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchService;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

import norterex.HeadState;
import norterex.LoaderFactory;
import norterex.ParentWindow;

/**
 * A repository as the model sees it: its folder and Git folder, the background executor, the file
 * watcher and where its refs and HEAD state come from (the git command line).
 */
public final class RepositoryContext {
	@NotNull private final Path repoPath;
	@NotNull private final Path gitDir;
	@NotNull private final Executor executor;
	@NotNull private final WatchService fileWatcher;

	public RepositoryContext(@NotNull Path repoPath, @NotNull Path gitDir, @NotNull Executor executor) throws IOException {
		this.repoPath = repoPath;
		this.gitDir = gitDir;
		this.executor = executor;
		this.fileWatcher = FileSystems.getDefault().newWatchService();
	}

	@NotNull
	public Executor getExecutor() {
		return executor;
	}

	@NotNull
	public WatchService getFileWatcher() {
		return fileWatcher;
	}

	/** Gives the Git folder of the work tree. */
	@NotNull
	public UnaryOperator<Path> getPathResolver() {
		return workTree -> gitDir;
	}

	@NotNull
	public LoaderFactory getLoaderFactory() {
		return new LoaderFactory();
	}

	@NotNull
	public Path getRepoPath() {
		return repoPath;
	}

	/** The work tree whose refs git reads. */
	@NotNull
	public File getRefSource() {
		return repoPath.toFile();
	}

	/**
	 * @param cached whether a state read before will do
	 */
	@NotNull
	public Supplier<HeadState> getStatusProvider(boolean cached, @NotNull ParentWindow window) {
		return () -> HeadState.load(repoPath.toFile());
	}
}
