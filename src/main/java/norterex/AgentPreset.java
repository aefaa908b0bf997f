/*
 * An immutable value of an optional id, a name and model settings, read through getters. It
 * defines no equals, so two presets are equal only when they are the same object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named choice of model settings; built-in presets have an id.
 */
public final class AgentPreset {

	/**
	 * Null for presets that are not built-in.
	 */
	@Nullable
	private final String id;
	@NotNull
	private final String name;
	@NotNull
	private final ModelSettings settings;

	public AgentPreset(@Nullable String id, @NotNull String name, @NotNull ModelSettings settings) {
		this.id = id;
		this.name = name;
		this.settings = settings;
	}

	@Nullable
	public String getId() {
		return id;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}
}
