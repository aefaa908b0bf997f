package norterex;

/**
 * The details that an {@link AiNoteSink} adds to its notes.
 */
public interface NoteDetails {
}
