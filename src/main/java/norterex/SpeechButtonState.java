/*
 * Immutable Lombok value: enabled flag, animation flag and tooltip of the speech button.
 */
package norterex;

import lombok.Value;
import org.jetbrains.annotations.NotNull;

@Value
class SpeechButtonState {
	boolean enabled;
	boolean animating;
	@NotNull String toolTip;
}
