/*
 * Labels why the session list's selection changed; listeners receive one of these values.
 */
package norterex;

enum SelectionReason {
    USER_SELECTION,
    PROGRAMMATIC,
    FOCUS_GAINED
}
