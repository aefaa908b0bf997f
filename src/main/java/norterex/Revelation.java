package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the views should reveal after a model refresh.
 */
public record Revelation(@Nullable Ref revision, @Nullable ModelExtras extras, boolean select) {
	public static final Revelation NONE = new Revelation(null, null, false);
}
