package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A field of a settings panel whose value the user edits.
 */
public interface Editor {
	void onChange(@NotNull Consumer<Editor> listener);

	void setFocus();
}
