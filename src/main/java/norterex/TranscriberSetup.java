package norterex;

import lombok.Value;
import org.jetbrains.annotations.Nullable;

/**
 * The transcriber of a speech input, or the reason why there is none.
 */
@Value
class TranscriberSetup {
	@Nullable SpeechTranscriber transcriber;
	@Nullable String unavailableReason;
}
