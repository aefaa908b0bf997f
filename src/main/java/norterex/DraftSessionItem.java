package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The row of the Agent process that is being composed and not started yet.
 */
public record DraftSessionItem(@NotNull AgentType agentType, @NotNull List<String> command, @Nullable RefId refId) implements SessionItem {

	public static final ItemKey KEY = new ItemKey(ItemKind.DRAFT, "draft");

	@NotNull
	@Override
	public ItemKey getKey() {
		return KEY;
	}
}
