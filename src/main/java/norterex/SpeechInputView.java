/*
 * Microphone control the speech controller drives; available means the control is enabled, and
 * reset returns it to the idle look.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

interface SpeechInputView {
	@NotNull
	Control getControl();

	default boolean isAvailable() {
		return getControl().isEnabled();
	}

	void update(@NotNull String label, boolean enabled, boolean active, @NotNull String message);

	void reset();
}
