/*
 * Writes and reads a stored agent process as one JSON object in its conversation folder. save
 * writes the agent type name, the name, time, thread id, prompt and model settings, every
 * transcript item with its channel, text and timestamp, and the history lines. load reads the same
 * fields back into a StoredLoad whose process info carries the given session id. A session id the
 * path helper rejects, or a missing file, yields null, while bad JSON, a missing field or an
 * unknown agent ends in an IOException.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps finished agent processes as {@code process.json} in their conversation folder under the
 * repository's Git common folder (see {@link AgentPaths}).
 */
public final class ProcessStore {

	private static final String FILE = "process.json";

	@NotNull
	private final AgentRegistry agents;

	public ProcessStore(@NotNull AgentRegistry agents) {
		this.agents = agents;
	}

	public void save(@NotNull Path gitDir, @NotNull StoredLoad load) throws IOException {
		final ExtraArgs extra = load.getExtra();
		final ModelSettings settings = load.getProcess().getSettings();
		final JsonObject json = new JsonObject();
		json.addProperty("agent", extra.getPrompt().getType().getName());
		json.addProperty("name", load.getName());
		json.addProperty("time", load.getTime());
		json.addProperty("threadId", extra.getThreadId());
		json.addProperty("prompt", extra.getPrompt().getText());
		SnapshotLoader.putSettings(json, settings);
		final JsonArray items = new JsonArray();
		for (TranscriptItem item : extra.getItems()) {
			final JsonObject line = new JsonObject();
			line.addProperty("channel", item.getChannel().name());
			line.addProperty("text", item.getText());
			line.addProperty("timestamp", item.getTimestamp());
			items.add(line);
		}
		json.add("items", items);
		final JsonArray history = new JsonArray();
		extra.getHistory().forEach(history::add);
		json.add("history", history);
		// The session id is not written into the JSON; it only picks the folder, and load takes it
		// from its caller.
		final Path folder = AgentPaths.getConversationPath(gitDir, load.getProcess().getSessionId());
		Files.createDirectories(folder);
		// Writes the whole file in one call and replaces any earlier one.
		Files.writeString(folder.resolve(FILE), json.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * @return the stored process, {@code null} when there is none
	 * @throws IOException when it cannot be read
	 */
	@Nullable
	public StoredLoad load(@NotNull Path gitDir, @NotNull String sessionId) throws IOException {
		final Path file;
		try {
			file = AgentPaths.getConversationPath(gitDir, sessionId).resolve(FILE);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			final JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
			final AgentType type = agents.findAgentType(CodexTranscripts.string(json, "agent"));
			if (type == null) {
				// Thrown inside the try, but as an IOException it passes through without the
				// damaged-file wrapping.
				throw new IOException("The agent " + CodexTranscripts.string(json, "agent") + " is not available.");
			}
			final List<TranscriptItem> items = new ArrayList<>();
			for (JsonElement element : json.getAsJsonArray("items")) {
				final JsonObject line = element.getAsJsonObject();
				// OutputChannel.valueOf throws on an unknown channel name, and the catch below
				// turns that into a damaged-file error.
				items.add(new TranscriptItem(OutputChannel.valueOf(line.get("channel").getAsString()), line.get("text").getAsString(),
				                             line.get("timestamp").getAsLong()));
			}
			final List<String> history = new ArrayList<>();
			// a process stored before its earlier turns were kept has only its last turn
			if (json.has("history")) {
				json.getAsJsonArray("history").forEach(line -> history.add(line.getAsString()));
			}
			final ModelSettings settings = SnapshotLoader.getSettings(json);
			// A missing prompt becomes an empty text.
			final String prompt = CodexTranscripts.string(json, "prompt");
			return new StoredLoad(new ProcessInfo(sessionId, settings),
			                      new ExtraArgs(new ResolvedContext(prompt != null ? prompt : "", settings, type), CodexTranscripts.string(json, "threadId"), items, history),
			                      CodexTranscripts.string(json, "name"), json.get("time").getAsLong());
		}
		catch (RuntimeException e) {
			// JSON syntax errors, wrong element types and missing fields all surface here as
			// runtime exceptions; the cause is kept.
			throw new IOException(file + " is damaged: " + e.getMessage(), e);
		}
	}
}
