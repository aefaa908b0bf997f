package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A model with the seeds the next refresh loads its graph from.
 */
public final class ModelSnapshot {
	@NotNull public final Model model;
	@NotNull public final GraphSeeds seeds;
	@NotNull public final ProviderState providerState;

	private ModelSnapshot(@NotNull Model model, @NotNull GraphSeeds seeds) {
		this.model = model;
		this.seeds = seeds;
		this.providerState = model.getProviderState();
	}

	@NotNull
	public static ModelSnapshot of(@NotNull Model model, @NotNull GraphSeeds seeds) {
		return new ModelSnapshot(model, seeds);
	}

	/** The next refresh loads {@code more} commits more. */
	@NotNull
	public static ModelSnapshot of(@NotNull Model model, @NotNull GraphSeeds seeds, int more) {
		return new ModelSnapshot(model, new GraphSeeds(seeds.depth() + more, seeds.revision()));
	}
}
