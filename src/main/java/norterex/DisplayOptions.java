package norterex;

/**
 * How changed files are listed: renames and copies as such, or as deleted and added files.
 */
public record DisplayOptions(boolean detectRenames) {
}
