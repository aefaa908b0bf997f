package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composer context that is being saved ({@code future}) or not saved yet ({@code null}).
 */
public final class PendingUpdate {

	@NotNull
	private final ApplyContext overrides;
	@Nullable
	private final CompletableFuture<Boolean> future;

	public PendingUpdate(@NotNull ApplyContext overrides, @Nullable CompletableFuture<Boolean> future) {
		this.overrides = overrides;
		this.future = future;
	}

	@NotNull
	public ApplyContext getOverrides() {
		return overrides;
	}

	@Nullable
	public CompletableFuture<Boolean> getFuture() {
		return future;
	}
}
