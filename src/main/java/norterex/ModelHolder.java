/*
 * A mutable holder whose volatile value can be set by a callback on one thread and read on
 * another; requireValue passes the held value through Checks.notNull.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a value handed over later, e.g. by a callback.
 */
public final class ModelHolder<T> implements Consumer<T> {
	@Nullable private volatile T value;

	public ModelHolder() {
	}

	public ModelHolder(@Nullable T value) {
		this.value = value;
	}

	@Nullable
	public T getValue() {
		return value;
	}

	@NotNull
	public T requireValue() {
		return Checks.notNull(value);
	}

	public void setValue(@Nullable T value) {
		this.value = value;
	}

	@Override
	public void accept(T value) {
		this.value = value;
	}
}
