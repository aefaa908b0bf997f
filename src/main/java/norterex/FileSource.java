package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the files of a file list come from.
 */
public interface FileSource {
	/** A short text naming the source, e.g. an abbreviated commit id. */
	@NotNull
	String getLabel();
}
