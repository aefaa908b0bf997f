package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.RepositoryContext;

/**
 * Remembers the repository last refreshed on the user's request in the settings.
 */
final class SettingsHook implements ModelHook {
	static final String LAST_REPOSITORY = "log.lastRepository";

	@NotNull private final Settings settings;
	private final boolean silent;

	/**
	 * @param silent whether the refresh was asked for quietly; then the settings stay as they are
	 */
	SettingsHook(@NotNull Settings settings, boolean silent) {
		this.settings = settings;
		this.silent = silent;
	}

	@NotNull
	@Override
	public String getName() {
		return "settings";
	}

	@Nullable
	@Override
	public Object check(@NotNull Model model, @NotNull RepositoryContext context) {
		final RepositoryRoot root = model.getRoot();
		return silent || root == null || root.root().toString().equals(settings.get(LAST_REPOSITORY)) ? null : model;
	}

	@NotNull
	@Override
	public Model process(@NotNull Object work) {
		final Model model = (Model) work;
		try {
			settings.put(LAST_REPOSITORY, Checks.notNull(model.getRoot()).root().toString());
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return model;
	}
}
