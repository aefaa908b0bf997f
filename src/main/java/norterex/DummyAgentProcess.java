package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The Dummy AI agent's process (debug backend): reads the prompt from standard input, waits, and
 * answers "hello, <number of words in the prompt>!" as Codex-compatible JSON lines. Uses the JDK only,
 * as it runs with the program's class folder alone on its class path.
 */
public final class DummyAgentProcess {

	private DummyAgentProcess() {
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		long delayMillis = 0;
		for (int i = 0; i + 1 < args.length; i++) {
			if ("--delay-millis".equals(args[i])) {
				delayMillis = Long.parseLong(args[i + 1]);
			}
		}
		final String prompt = new String(System.in.readAllBytes(), StandardCharsets.UTF_8).trim();
		final int words = prompt.isEmpty() ? 0 : prompt.split("\\s+").length;
		System.out.println("{\"method\":\"turn/started\",\"params\":{\"turn\":{\"status\":\"inProgress\"}}}");
		System.out.println("{\"method\":\"item/started\",\"params\":{\"item\":{\"type\":\"userMessage\",\"text\":" + quote(prompt) + "}}}");
		System.out.flush();
		Thread.sleep(delayMillis);
		System.out.println("{\"method\":\"item/completed\",\"params\":{\"item\":{\"type\":\"agentMessage\",\"text\":" + quote("hello, " + words + "!") + "}}}");
		System.out.println("{\"method\":\"turn/completed\",\"params\":{\"turn\":{\"status\":\"completed\"}}}");
	}

	private static String quote(String text) {
		final StringBuilder builder = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			switch (ch) {
				case '"' -> builder.append("\\\"");
				case '\\' -> builder.append("\\\\");
				case '\n' -> builder.append("\\n");
				case '\r' -> builder.append("\\r");
				case '\t' -> builder.append("\\t");
				default -> builder.append(ch < 32 ? String.format("\\u%04x", (int)ch) : String.valueOf(ch));
			}
		}
		return builder.append('"').toString();
	}
}
