package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a function to a value that may be null.
 */
public final class NullSafe {

	private NullSafe() {
	}

	@Nullable
	public static <T, R> R map(@Nullable T value, @NotNull Function<? super T, ? extends R> function) {
		return value != null ? function.apply(value) : null;
	}
}
