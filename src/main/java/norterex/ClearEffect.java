package norterex;

/**
 * Clears the output shown of the conversation's live session.
 */
public final class ClearEffect implements InputEffect {
}
