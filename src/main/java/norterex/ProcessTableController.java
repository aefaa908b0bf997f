package norterex;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Binds the session table to the process model: the table shows the model's rows and selection,
 * and a selection in the table becomes the model's; the status column's width is kept in the settings.
 */
final class ProcessTableController {

	private static final String STATUS_WIDTH = "std.agent.processes.statusWidth";

	@NotNull
	private final ItemViewer viewer;
	@NotNull
	private final AgentProcessModel model;

	ProcessTableController(@NotNull ItemViewer viewer, @NotNull AgentProcessModel model, @NotNull Settings settings) {
		this.viewer = viewer;
		this.model = model;
		final TableColumn status = viewer.getTable().getColumn(1);
		// after the panel has set its default width
		UiServices.asyncExec(() -> {
			viewer.setColumnWidth(1, settings.getInt(STATUS_WIDTH, status.getWidth()));
			status.addListener(SWT.Resize, e -> settings.setInt(STATUS_WIDTH, status.getWidth()));
		}, viewer.getTable());
	}

	@NotNull
	List<SessionItem> getItems() {
		return model.getSessions();
	}

	@NotNull
	Set<SessionItem> getSelection() {
		final Set<ItemKey> keys = new HashSet<>(model.getSelectedSessions());
		final Set<SessionItem> selection = new LinkedHashSet<>();
		for (SessionItem item : model.getSessions()) {
			if (keys.contains(item.getKey())) {
				selection.add(item);
			}
		}
		return selection;
	}

	/**
	 * The model takes the table's selection.
	 */
	void refresh() {
		model.setSelectedSessions(viewer.getSelection().stream().map(SessionItem::getKey).toList());
	}
}
