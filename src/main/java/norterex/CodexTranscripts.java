package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the JSON lines of a Codex app-server run (and of the Codex-compatible Dummy agent).
 */
public final class CodexTranscripts {

	private CodexTranscripts() {
	}

	/**
	 * @param items stored transcript lines
	 */
	@NotNull
	public static Transcript toTranscript(@NotNull List<?> items) {
		final List<TranscriptItem> lines = new ArrayList<>();
		for (Object item : items) {
			lines.add((TranscriptItem)item);
		}
		return new Transcript(lines);
	}

	/**
	 * The node graph of a run's lines, one node per line linked in order: a completed item's origin is
	 * its started line (then inactive), a completed turn ranges over the turn's lines, its children.
	 */
	@NotNull
	public static List<TranscriptNode> toNodes(@NotNull TranscriptSnapshot session, @Nullable ProcessInfo owner) {
		final List<TranscriptNode> nodes = new ArrayList<>();
		final Map<String, TranscriptNode> started = new HashMap<>();
		TranscriptNode turn = null;
		int turnStart = 0;
		for (TranscriptItem item : session.getItems()) {
			final TranscriptNode node = new TranscriptNode((item.getText() + "\n").getBytes(StandardCharsets.UTF_8), item, session, StandardCharsets.UTF_8, nodes.size());
			final JsonObject message = item.getChannel() == OutputChannel.STDOUT ? parse(item.getText()) : null;
			final String method = message != null ? string(message, "method") : null;
			final JsonObject params = message != null && message.get("params") instanceof JsonObject object ? object : null;
			final JsonObject entry = params != null && params.get("item") instanceof JsonObject object ? object : null;
			final String entryType = entry != null ? string(entry, "type") : null;
			node.setOwnerAndType(owner, method != null && method.startsWith("turn/") ? NodeType.TURN
				: "userMessage".equals(entryType) ? NodeType.USER : "agentMessage".equals(entryType) ? NodeType.AGENT : NodeType.EVENT);
			node.setStatus(method != null && method.endsWith("/completed") ? NodeType.COMPLETED : NodeType.STARTED);
			if (!nodes.isEmpty()) {
				final TranscriptNode previous = nodes.getLast();
				previous.setLinks(previous.getPrevious(), node, NodeType.FOLLOWS);
				node.setLinks(previous, null, NodeType.FOLLOWS);
			}
			nodes.add(node);
			final String key = entry != null ? (string(entry, "id") != null ? string(entry, "id") : entryType) : null;
			if ("item/started".equals(method) && key != null) {
				started.put(key, node);
			}
			else if ("item/completed".equals(method) && key != null && started.get(key) != null) {
				final TranscriptNode origin = started.remove(key);
				origin.deactivate();
				node.setRange(origin, origin.getType(), null, null, null, false);
			}
			else if ("turn/started".equals(method)) {
				turn = node;
				turnStart = nodes.size() - 1;
			}
			else if ("turn/completed".equals(method) && turn != null) {
				nodes.subList(turnStart + 1, nodes.size() - 1).forEach(turn::addChild);
				node.setRange(turn, null, turn, node, List.copyOf(nodes), false);
				turn = null;
			}
		}
		return nodes;
	}

	@NotNull
	public static TranscriptDescriptor toDescriptor(@Nullable String threadId) {
		return new TranscriptDescriptor(NullableStrings.normalize(threadId));
	}

	/**
	 * @return the text of a finished agent message, or {@code null} for any other line
	 */
	@Nullable
	public static String extractText(@NotNull TranscriptItem item) {
		return extractText(item, "agentMessage", "text");
	}

	/**
	 * @return the member {@code key} of a finished item of the type (e.g. a commandExecution's command), or {@code null} for any other line
	 */
	@Nullable
	static String extractText(@NotNull TranscriptItem item, @NotNull String type, @NotNull String key) {
		if (item.getChannel() != OutputChannel.STDOUT) {
			return null;
		}
		final JsonObject message = parse(item.getText());
		if (message == null || !"item/completed".equals(string(message, "method"))) {
			return null;
		}
		final JsonObject params = message.getAsJsonObject("params");
		final JsonObject completed = params != null && params.get("item") instanceof JsonObject object ? object : null;
		return completed != null && type.equals(string(completed, "type")) ? string(completed, key) : null;
	}

	/**
	 * @return the text a streamed piece of an agent message adds, or {@code null} for any other line
	 */
	@Nullable
	public static String extractDelta(@NotNull TranscriptItem item) {
		final JsonObject message = item.getChannel() == OutputChannel.STDOUT ? parse(item.getText()) : null;
		return message != null && "item/agentMessage/delta".equals(string(message, "method")) && message.get("params") instanceof JsonObject params
		       ? string(params, "delta") : null;
	}

	@Nullable
	static JsonObject parse(@NotNull String line) {
		try {
			final JsonElement element = JsonParser.parseString(line);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		}
		catch (JsonParseException e) {
			return null;
		}
	}

	@Nullable
	static String string(@NotNull JsonObject object, @NotNull String key) {
		final JsonElement value = object.get(key);
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}
}
