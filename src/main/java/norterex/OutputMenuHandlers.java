package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the output's context menu: the panel's items, then the host's.
 */
final class OutputMenuHandlers implements MenuPopulator {
	@NotNull
	private final Consumer agentSink;
	@NotNull
	private final Consumer<Menu> fill;

	OutputMenuHandlers(@NotNull Consumer agentSink, @NotNull Consumer<Menu> fill) {
		this.agentSink = agentSink;
		this.fill = fill;
	}

	@Override
	public void populate(@NotNull Menu menu) {
		fill.accept(menu);
		agentSink.accept(menu);
	}
}
