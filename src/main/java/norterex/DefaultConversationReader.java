package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command-line agent: the prompt goes to its standard input, its output becomes the transcript.
 */
public final class DefaultConversationReader extends ProcessSession {

	public DefaultConversationReader(@NotNull PreparedLaunch launch, @NotNull AgentRunListener listener) throws IOException {
		super(launch, listener);
		final Thread writer = new Thread(() -> {
			try (OutputStream stdin = process.getOutputStream()) {
				stdin.write(launch.getInput().getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException e) {
				// the agent closed its input early; its output and exit code tell the rest
			}
		}, "agent-input");
		writer.setDaemon(true);
		writer.start();
		startReading();
	}

	@Override
	protected void onOutput(@NotNull String line) {
	}
}
