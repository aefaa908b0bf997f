package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told how an agent run ended.
 */
public interface AgentRunListener {

	void onResult(@NotNull AgentRunResult result);

	void onError(@NotNull String message);
}
