/*
 * Names the session table and its rows for assistive technology, and ties the process model's mode
 * to the table's lifetime. install adds an accessible listener that answers the table itself with
 * the given name and each row with its rendered text and status. It turns the model on with
 * setMode(true, true, false), turns it off when the table is disposed, and records a usage event
 * on each selection; each call to install adds these listeners again.
 */
package norterex;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Names the session table and its rows for screen readers, and keeps the process model active
 * while the table lives (the panel itself is not needed).
 */
final class ProcessListBuilder {

	@NotNull
	private final String name;
	@NotNull
	private final ItemViewer viewer;
	@NotNull
	private final AppContext context;
	@NotNull
	private final AgentProcessModel model;

	ProcessListBuilder(@NotNull SessionListPanel panel, @NotNull String name, @NotNull ItemViewer viewer, @NotNull AppContext context,
	                   @NotNull AgentProcessModel model) {
		this.name = name;
		this.viewer = viewer;
		this.context = context;
		this.model = model;
	}

	void install() {
		final ItemRenderer renderer = new ItemRenderer();
		viewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = name;
				}
				else if (e.childID >= 0 && e.childID < viewer.getItemCount()) {
					final SessionItem item = viewer.getItems().get(e.childID);
					e.result = renderer.getText(item) + ", " + renderer.getStatus(item);
				}
			}
		});
		model.setMode(true, true, false);
		viewer.getTable().addListener(SWT.Dispose, e -> model.setMode(false, false, false));
		viewer.getTable().addListener(SWT.Selection, e -> context.usage().track("agent.processes.select"));
	}
}
