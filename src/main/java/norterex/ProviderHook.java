/*
 * Loads the state of the repository's hosting provider into the model. It runs only when the
 * resolver finds a provider for HEAD and that provider's name is not yet a key of the model's
 * provider state, so a provider is not loaded again. check hands the provider and model to process
 * as a pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.RepositoryContext;

/**
 * Loads the hosting provider's state of a repository that has a provider.
 */
final class ProviderHook implements ModelHook {
	@NotNull private final ProviderResolver resolver;

	ProviderHook(@NotNull ProviderResolver resolver) {
		this.resolver = resolver;
	}

	@NotNull
	@Override
	public String getName() {
		return "providers";
	}

	@Nullable
	@Override
	public Object check(@NotNull Model model, @NotNull RepositoryContext context) {
		final ProviderBase provider = resolver.resolve(model.getHeadState());
		return provider != null && !model.getProviderState().values().containsKey(provider.getName()) ? new ValuePair<>(provider, model) : null;
	}

	@NotNull
	@Override
	public Model process(@NotNull Object work) {
		// The cast holds because check is the only producer of this work object.
		final ValuePair<ProviderBase, Model> pair = (ValuePair<ProviderBase, Model>) work;
		return Model.withProviderState(pair.second, pair.first.load(pair.second));
	}
}
