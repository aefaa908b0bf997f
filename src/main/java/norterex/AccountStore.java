/*
 * Loads the accounts from accounts.json in the settings folder once, when constructed, and keeps
 * them in memory. The whole list is written back only when save is called; add and remove change
 * memory alone. Each account is stored as its id string, remote UUID, host and AccountData.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import org.jetbrains.annotations.NotNull;

/**
 * The hosting accounts with their tokens, kept in {@code accounts.json} of the settings folder.
 */
public final class AccountStore {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  private final Path file;
  /**
   * Copy-on-write, so save can iterate while other threads add or remove.
   */
  private final List<Account> accounts = new CopyOnWriteArrayList<>();

  public AccountStore(@NotNull Settings settings) {
    file = settings.getFolder().resolve("accounts.json");
    if (Files.isRegularFile(file)) {
      try {
        // A read or parse error aborts construction as an unchecked exception that keeps the
        // original error as its cause.
        for (Stored stored : GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Stored[].class)) {
          accounts.add(new Account(stored.id, UUID.fromString(stored.remoteId), stored.host, stored.data));
        }
      } catch (IOException | JsonParseException e) {
        throw new UncheckedIOException(new IOException("Can't read the accounts from " + file + ": " + e.getMessage(), e));
      }
    }
  }

  @NotNull
  public List<Account> getAccounts() {
    // An unmodifiable snapshot; later changes to the store don't show in it.
    return List.copyOf(accounts);
  }

  public void add(@NotNull Account account) {
    accounts.add(account);
  }

  public void remove(@NotNull Account account) {
    // Neither Account nor AccountKey overrides equals, so only this very instance is removed.
    accounts.remove(account);
  }

  public synchronized void save() throws IOException {
    final List<Stored> stored = new ArrayList<>();
    for (Account account : accounts) {
      stored.add(new Stored(account.toString(), account.getRemoteId().toString(), AccountKey.host(account), account.getData()));
    }
    Files.createDirectories(file.getParent());
    // Writing to accounts.json.tmp first means the old file is replaced only after the new text
    // has been written in full.
    final Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
    Files.writeString(temporary, GSON.toJson(stored), StandardCharsets.UTF_8);
    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
  }

  private record Stored(String id, String remoteId, String host, AccountData data) {
  }
}
