package norterex;

import java.io.IOException;

/**
 * A transcription that ended without a result and without an error.
 */
class TranscriptionAbortedException extends IOException {
	TranscriptionAbortedException(Throwable cause) {
		super(cause);
	}
}
