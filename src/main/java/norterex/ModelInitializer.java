package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the work tree of the model's folder, starts watching it and asks for the first refresh;
 * then tells the consumer the root (null when the folder is no repository) and the window.
 */
final class ModelInitializer implements Runnable {
	@NotNull private final ModelManager manager;
	@NotNull private final UiThread uiThread;
	@NotNull private final BiConsumer<RepositoryRoot, ParentWindow> consumer;

	ModelInitializer(@NotNull ModelManager manager, @NotNull UiThread uiThread, @NotNull BiConsumer<RepositoryRoot, ParentWindow> consumer) {
		this.manager = manager;
		this.uiThread = uiThread;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		final Model model = manager.getModel();
		RepositoryRoot root = null;
		try {
			root = new RepositoryRoot(Path.of(CommitGraph.git(model.getPath().toFile(), "rev-parse", "--show-toplevel").strip()));
			synchronized (manager.targetState) {
				manager.targetState.update(ModelSnapshot.of(Model.withRoot(model, root), GraphSeeds.EMPTY), null, "initialize");
			}
			manager.watchRoot(root);
			manager.refresh(true, List.of(), RefreshMode.NONE);
		}
		catch (IOException e) {
			ModelManager.log.warn(model.getPath() + " is no repository: " + e.getMessage());
		}
		consumer.accept(root, uiThread.getParentWindow());
	}
}
