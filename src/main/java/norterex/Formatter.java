package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Formats revisions for the log and messages: short ref names, abbreviated commit ids.
 */
public final class Formatter {
	private static final Formatter INSTANCE = new Formatter();

	@NotNull
	public static Formatter getInstance() {
		return INSTANCE;
	}

	@NotNull
	public String format(@NotNull Ref revision) {
		final String name = revision.name();
		return name.startsWith("refs/") ? new GraphRef(new GitRef(name, "", null)).getShortName() : name.substring(0, Math.min(7, name.length()));
	}
}
