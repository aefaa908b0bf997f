package norterex;

/**
 * The header line of the notes that an {@link AiNoteSink} writes.
 */
public interface NoteStatus {
}
