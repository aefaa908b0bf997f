/*
 * Maps Agent conversation keys to directories under `norterex/agent` of a base path, either as
 * plain `Path`s or as opened `StorageDirectory` objects. Both forms share one naming scheme: a key
 * is parsed by `FileSafeIds` into a UUID and re-encoded, deleting copies get a `_deleting-`
 * prefix, and prompt folders get a `_prompts-` prefix. The name checks recognise these prefixes
 * (plus `_pending-`) from the last path segment. Managed worktrees and the agent home live inside
 * a conversation directory, so they are built on the same helpers.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// Path helper for Agent conversation storage under `norterex/agent/`.
public final class AgentPaths {
  private static final RelativePath agentDir = RelativePath.of("norterex/agent");

  private static final RelativePath agentHomeDir = RelativePath.of("agent-home");

  public static @NotNull Path getAgentRoot(final @NotNull Path path) {
    return RelativePath.resolve(path, agentDir);
  }

  public static @NotNull StorageDirectory openAgentRoot(final @NotNull Path path) throws IOException {
    return StorageDirectory.open(path, agentDir);
  }

  /// Opens the storage at the given path, split into the directory that contains `norterex/agent` and the path
  /// relative to that directory.
  public static @NotNull StorageDirectory openAgentFileSystem(final @NotNull Path path) throws IOException {
    // Normalising first removes `..` segments, so the upward search sees the real nesting.
    Path absolute = path.toAbsolutePath().normalize();
    // For `/home/u/norterex/agent/abc` this gives `/home/u`.
    Path root = findNorterexRoot(absolute);
    if (root == null) {
      throw new IOException("Agent filesystem root is outside Agent storage: " + path);
    }
    // Separators are swapped to `/` so the relative part is the same on every platform, giving
    // `norterex/agent/abc` in the example above.
    RelativePath relative = RelativePath.of(root.relativize(absolute).toString().replace(File.separatorChar, '/'));
    return StorageDirectory.open(root, relative);
  }

  public static @NotNull StorageDirectory openConversation(final @NotNull Path path, final @NotNull String key) throws IOException {
    return openAgentRoot(path).resolve(conversationDirectory(key));
  }

  public static @NotNull StorageDirectory openDeletingConversation(final @NotNull Path path, final @NotNull String key) throws IOException {
    return openAgentRoot(path).resolve(deletingDirectory(key));
  }

  public static @NotNull StorageDirectory openPrompts(final @NotNull Path path, final @NotNull String name) throws IOException {
    return openAgentRoot(path).resolve(promptsDirectory(name));
  }

  public static @NotNull Path getConversationPath(final @NotNull Path path, final @NotNull String key) {
    return RelativePath.resolve(getAgentRoot(path), conversationDirectory(key));
  }

  public static @NotNull Path getDeletingPath(final @NotNull Path path, final @NotNull String key) {
    return RelativePath.resolve(getAgentRoot(path), deletingDirectory(key));
  }

  public static @NotNull RelativePath conversationDirectory(final @NotNull String key) {
    return RelativePath.of(toFileSafeId(key));
  }

  public static @NotNull RelativePath deletingDirectory(final @NotNull String key) {
    return RelativePath.of(deletingName(key));
  }

  public static boolean isDeletingPath(final @NotNull Path path) {
    var name = path.getFileName();
    // `getFileName` is null for a filesystem root, and a root never counts as a deleting path.
    return name != null && name.toString().startsWith("_deleting-");
  }

  public static @NotNull String getDeletingConversationId(final @NotNull Path path) {
    if (!isDeletingPath(path)) {
      throw new IllegalArgumentException("Invalid deleting Agent conversation path: " + path);
    }
    // Strips the prefix and decodes the rest to a UUID. The result is the UUID's canonical text,
    // not the file-safe form stored on disk.
    return FileSafeIds.fromFileSafeId(path.getFileName().toString().substring("_deleting-".length())).toString();
  }

  public static @Nullable Path findConversationPath(final @Nullable Path path, final @NotNull String key) {
    return path != null ? getConversationPath(path, key) : null;
  }

  public static @NotNull RelativePath promptsDirectory(final @NotNull String name) {
    return RelativePath.of("_prompts-" + name);
  }

  public static boolean isInternalPath(final @NotNull Path path) {
    var name = path.getFileName();
    if (name == null) {
      return false;
    } else {
      // Only `_prompts-` and `_pending-` count here; `_deleting-` directories are detected
      // separately by `isDeletingPath`.
      return name.toString().startsWith("_prompts-") || name.toString().startsWith("_pending-");
    }
  }

  public static @NotNull Path resolveWorkingDirectory(final @NotNull Path repository, final @Nullable Path gitDir, final @NotNull String sessionId, final boolean useManagedWorktree) throws IOException {
    // Without a managed worktree, `gitDir` and `sessionId` are ignored and the repository itself
    // is the working directory.
    if (!useManagedWorktree) {
      return repository;
    }
    if (gitDir == null) {
      throw new IOException("Agent managed worktree requires a repository common root.");
    }
    // Gives `<gitDir>/norterex/agent/<session dir>/worktree`.
    return worktreeDirectory(gitDir, sessionId);
  }

  public static @NotNull Path getAgentHomePath(final @NotNull Path path, final @NotNull String key) throws IOException {
    return openAgentHomeStorage(path, key).getRoot();
  }

  public static @NotNull StorageDirectory openAgentHomeStorage(final @NotNull Path path, final @NotNull String key) throws IOException {
    StorageDirectory conversation = openConversation(path, key);

    var agentHome = conversation.resolve(agentHomeDir);
    // Runs on every open, so `getAgentHomePath` also passes through it before returning the root.
    agentHome.ensureDirectory();

    return agentHome;
  }

  private static @NotNull Path worktreeDirectory(final @NotNull Path gitDir, final @NotNull String sessionId) {
    // `sessionId` goes through the same key encoding as conversations, so it must be a valid
    // file-safe id.
    return getConversationPath(gitDir, sessionId).resolve("worktree");
  }

  private static @NotNull String toFileSafeId(final @NotNull String key) {
    UUID uuid = toUuid(key);
    return FileSafeIds.toFileSafeId(uuid);
  }

  private static @NotNull String deletingName(final @NotNull String key) {
    // Built from the encoded id, so `getDeletingConversationId` can recover the key from the name.
    return "_deleting-" + toFileSafeId(key);
  }

  /// Walks from the given directory up to the directory that contains `norterex/agent`; returns null if there is none.
  private static @Nullable Path findNorterexRoot(final @NotNull Path path) {
    var current = path;
    // Stops at the first `norterex/agent` pair found walking up, so the nearest enclosing storage
    // wins.
    while (current != null) {
      var fileName = current.getFileName();
      var parent = current.getParent();
      var parentFileName = parent != null ? parent.getFileName() : null;
      if (fileName != null && fileName.toString().equals("agent") &&
          parentFileName != null && parentFileName.toString().equals("norterex")) {
        return parent.getParent();
      }
      current = current.getParent();
    }
    return null;
  }

  /// Converts a file-safe id string to a UUID.
  private static @NotNull UUID toUuid(final @NotNull String id) {
    return FileSafeIds.fromFileSafeId(id);
  }
}
