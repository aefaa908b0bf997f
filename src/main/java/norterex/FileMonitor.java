/*
 * Watches repository folders for changes and reports them per repository in batches.
 * startMonitoring registers a WatchService key for each work tree folder, for the Git folder
 * itself and for each folder of its refs tree, then starts a single watch loop on the executor.
 * The loop collects events until the service stays quiet for SETTLE_MS, groups the changed paths
 * by repository, and hands each group to report. report separates work tree paths from ref changes
 * before it calls the listener. The roots map links keys to repositories and also serves as the
 * lock for that map and for the running flag.
 */
package norterex;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Watches the work trees of repositories with the JDK's WatchService: every folder of the work
 * tree, and the Git folder with its refs. Changes that come in quick succession are reported
 * together, telling whether refs or HEAD (the commits) changed.
 */
public final class FileMonitor {
	/**
	 * After the first key arrives, the loop keeps polling with this timeout, so a batch ends only
	 * after 300 ms with no new key. For example, events at 0, 200 and 450 ms give one report at
	 * about 750 ms.
	 */
	static final int SETTLE_MS = 300;
	private static final ActionLog LOG = Resources.getLogger("norterex.file.monitor");

	/** Told about changes under a root: whether commits changed and the changed work tree paths. */
	@FunctionalInterface
	public interface Listener {
		void changed(boolean commitsChanged, @NotNull Collection<Path> paths, @NotNull Path root);
	}

	@NotNull private final Listener listener;
	@NotNull private final BiFunction<Collection<Path>, Boolean, Collection<Path>> pathFilter;
	@NotNull private final Executor executor;
	@NotNull private final WatchService watcher;
	@NotNull private final UnaryOperator<Path> gitDirOf;
	/**
	 * Holds one entry per registered folder, so one repository has many keys. Each read and write
	 * of this map, and of running, happens while holding the map's own lock.
	 */
	private final Map<WatchKey, RepositoryRoot> roots = new HashMap<>();
	/**
	 * Becomes true when the watch loop is handed to the executor. It is set back to false only
	 * when the loop ends, so a later startMonitoring starts a new loop.
	 */
	private boolean running;

	/**
	 * @param pathFilter gives the changed paths to report of all changed ones (the flag tells whether
	 *                   the paths were asked for explicitly)
	 * @param gitDirOf   gives the Git folder of a work tree
	 */
	public FileMonitor(@NotNull Listener listener, @NotNull BiFunction<Collection<Path>, Boolean, Collection<Path>> pathFilter, @NotNull Executor executor,
		@NotNull WatchService watcher, @NotNull UnaryOperator<Path> gitDirOf) {
		this.listener = listener;
		this.pathFilter = pathFilter;
		this.executor = executor;
		this.watcher = watcher;
		this.gitDirOf = gitDirOf;
	}

	/**
	 * An IOException during either walk stops the rest of the registration. Keys that were already
	 * registered stay in place, and the failure is only logged.
	 */
	public void startMonitoring(@NotNull RepositoryRoot root) {
		final Path gitDir = gitDirOf.apply(root.root());
		try {
			Files.walkFileTree(root.root(), new SimpleFileVisitor<>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					// The work tree walk skips the Git folder's whole subtree. Below, only the Git
					// folder itself and its refs tree get registered.
					if (dir.equals(gitDir)) {
						return FileVisitResult.SKIP_SUBTREE;
					}
					register(dir, root);
					return FileVisitResult.CONTINUE;
				}
			});
			// A watch on the Git folder itself is what reports direct entries such as HEAD and
			// packed-refs.
			register(gitDir, root);
			if (Files.isDirectory(gitDir.resolve("refs"))) {
				Files.walkFileTree(gitDir.resolve("refs"), new SimpleFileVisitor<>() {
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
						register(dir, root);
						return FileVisitResult.CONTINUE;
					}
				});
			}
		}
		catch (IOException e) {
			LOG.warn("cannot watch " + root.root() + ": " + e.getMessage());
		}
		// The check and the set happen under one lock, so concurrent starts schedule only one
		// loop.
		synchronized (roots) {
			if (!running) {
				running = true;
				executor.execute(this::watch);
			}
		}
	}

	public void stopMonitoring(@NotNull RepositoryRoot root) {
		synchronized (roots) {
			// Cancels and removes every key of the root. Any events still queued for those keys
			// find no root in collect and are dropped.
			roots.entrySet().removeIf(entry -> {
				if (entry.getValue().equals(root)) {
					entry.getKey().cancel();
					return true;
				}
				return false;
			});
		}
	}

	/**
	 * Watches the root again after an operation of the program that may have changed its commits.
	 *
	 * @param paths the paths the operation changed
	 */
	@NotNull
	public WatchedPaths resumeMonitoring(@NotNull RepositoryRoot root, @NotNull Set<Path> paths) {
		// A new registration happens only when the root has no keys left. Otherwise the existing
		// watches are kept.
		if (!isMonitoring(Set.of(root))) {
			startMonitoring(root);
		}
		return new WatchedPaths(true, paths);
	}

	public boolean isMonitoring(@NotNull Collection<RepositoryRoot> rootsToCheck) {
		synchronized (roots) {
			// The result is true when each given root has at least one key. An empty collection
			// also gives true.
			return roots.values().containsAll(rootsToCheck);
		}
	}

	private void register(Path dir, RepositoryRoot root) throws IOException {
		final WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
		synchronized (roots) {
			// The put happens after the native registration, outside the lock. Registering the
			// same folder again returns the existing key, so the put just overwrites the same
			// entry.
			roots.put(key, root);
		}
	}

	private void watch() {
		try {
			while (true) {
				final Map<RepositoryRoot, Set<Path>> changed = new HashMap<>();
				// take blocks until the first change arrives. The map is created fresh for each
				// batch.
				WatchKey key = watcher.take();
				while (key != null) {
					collect(key, changed);
					key = watcher.poll(SETTLE_MS, TimeUnit.MILLISECONDS);
				}
				changed.forEach(this::report);
			}
		}
		catch (InterruptedException | ClosedWatchServiceException e) {
			// Interruption or a closed service ends the loop, and the flag is reset so monitoring
			// can start again.
			synchronized (roots) {
				running = false;
			}
		}
	}

	private void collect(WatchKey key, Map<RepositoryRoot, Set<Path>> changed) {
		final RepositoryRoot root;
		synchronized (roots) {
			root = roots.get(key);
		}
		final Path dir = (Path) key.watchable();
		for (WatchEvent<?> event : key.pollEvents()) {
			// An overflow event has no Path context and is skipped. The key is still reset below.
			if (root != null && event.context() instanceof Path name) {
				final Path path = dir.resolve(name);
				changed.computeIfAbsent(root, r -> new LinkedHashSet<>()).add(path);
				// New subfolders are registered so that changes inside them are seen too. Folders
				// named .git are left out.
				if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(path) && !path.endsWith(".git")) {
					try {
						register(path, root);
					}
					catch (IOException e) {
						LOG.debug("cannot watch " + path + ": " + e.getMessage());
					}
				}
			}
		}
		// Without a reset, the key is never queued again and its folder goes silent.
		key.reset();
	}

	private void report(RepositoryRoot root, Set<Path> paths) {
		final Path gitDir = gitDirOf.apply(root.root());
		boolean commitsChanged = false;
		final Set<Path> workTreePaths = new LinkedHashSet<>();
		for (Path path : paths) {
			// Only paths under refs, HEAD and packed-refs mark commits as changed. Other paths
			// inside the Git folder are dropped. For example, gitDir/refs/heads/main plus
			// src/A.java gives commitsChanged true, and src/A.java goes to the filter.
			if (!path.startsWith(gitDir)) {
				workTreePaths.add(path);
			}
			else if (path.startsWith(gitDir.resolve("refs")) || path.equals(gitDir.resolve("HEAD")) || path.equals(gitDir.resolve("packed-refs"))) {
				commitsChanged = true;
			}
		}
		final Collection<Path> reported = pathFilter.apply(workTreePaths, false);
		// The listener is skipped when the filter leaves no paths and no ref changed.
		if (commitsChanged || !reported.isEmpty()) {
			listener.changed(commitsChanged, reported, root.root());
		}
	}
}
