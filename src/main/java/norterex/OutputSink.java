package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told when a turn ends, for runs that ask to be told (e.g. a beep).
 */
public interface OutputSink {

	void onFinished(@NotNull TranscriptSnapshot transcript, @Nullable String error);
}
