package norterex;

/**
 * How a transcript is put into text: with or without the header line of each run.
 */
public record TranscriptOptions(boolean header) {

	public static final TranscriptOptions DEFAULT = new TranscriptOptions(true);
}
