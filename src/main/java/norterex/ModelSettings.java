/*
 * An immutable value of four optional run settings. Equality and hashing compare all four fields
 * with null-tolerant Objects methods. Two settings therefore match exactly when each field is
 * equal or both are null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Model, reasoning effort, service tier and context window of an agent run; {@code null} means the default.
 */
public final class ModelSettings {

	@Nullable
	private final String model;
	@Nullable
	private final String reasoningEffort;
	@Nullable
	private final String serviceTier;
	@Nullable
	private final Integer contextWindow;

	public ModelSettings(@Nullable String model, @Nullable String reasoningEffort, @Nullable String serviceTier, @Nullable Integer contextWindow) {
		this.model = model;
		this.reasoningEffort = reasoningEffort;
		this.serviceTier = serviceTier;
		this.contextWindow = contextWindow;
	}

	@Nullable
	public String getModel() {
		return model;
	}

	@Nullable
	public String getReasoningEffort() {
		return reasoningEffort;
	}

	@Nullable
	public String getServiceTier() {
		return serviceTier;
	}

	@Nullable
	public Integer getContextWindow() {
		return contextWindow;
	}

	@Override
	public boolean equals(Object obj) {
		// A null field equals only another null field, so an unset setting never equals one set to
		// a value. An argument of another type, or null, yields false through the instanceof
		// pattern.
		return obj instanceof ModelSettings other
				&& Objects.equals(model, other.model)
				&& Objects.equals(reasoningEffort, other.reasoningEffort)
				&& Objects.equals(serviceTier, other.serviceTier)
				&& Objects.equals(contextWindow, other.contextWindow);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps equal settings in the same
		// hash bucket.
		return Objects.hash(model, reasoningEffort, serviceTier, contextWindow);
	}
}
