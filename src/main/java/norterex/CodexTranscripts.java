package norterex;

import java.util.ArrayList;
import java.util.List;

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

	@NotNull
	public static TranscriptDescriptor toDescriptor(@Nullable String threadId) {
		return new TranscriptDescriptor(NullableStrings.normalize(threadId));
	}

	/**
	 * @return the text of a finished agent message, or {@code null} for any other line
	 */
	@Nullable
	public static String extractText(@NotNull TranscriptItem item) {
		if (item.getChannel() != OutputChannel.STDOUT) {
			return null;
		}
		final JsonObject message = parse(item.getText());
		if (message == null || !"item/completed".equals(string(message, "method"))) {
			return null;
		}
		final JsonObject params = message.getAsJsonObject("params");
		final JsonObject completed = params != null && params.get("item") instanceof JsonObject object ? object : null;
		return completed != null && "agentMessage".equals(string(completed, "type")) ? string(completed, "text") : null;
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
