package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compact view's details row: the conversation's copy, select all, clear and copy all actions,
 * with the hint of the input pane that fits the session.
 */
final class SessionDetailsPanel {

	@NotNull
	private final ToolBarBuilder toolBar;
	@NotNull
	private final ButtonAction clear;
	@NotNull
	private final ButtonAction copyAll;
	@NotNull
	private String inputHint = "Choose or start a conversation";
	private boolean contentVisible = true;

	SessionDetailsPanel(@NotNull Composite parent, @NotNull ButtonAction copy, @NotNull ButtonAction selectAll,
	                    @NotNull ButtonAction clear, @NotNull ButtonAction copyAll) {
		this.clear = clear;
		this.copyAll = copyAll;
		toolBar = ToolBarBuilder.create(parent);
		toolBar.fill(actions -> actions.addAll(List.of(copy, selectAll, clear, copyAll)));
	}

	@NotNull
	Control getControl() {
		return toolBar.getControl();
	}

	@NotNull
	String getInputHint() {
		return inputHint;
	}

	/**
	 * @param entries the conversation's transcript entries
	 * @param modelSelected, rename, reload: not offered here (the Model Settings link's menu changes the model)
	 */
	void setSession(@Nullable PromptNode node, @NotNull List entries, boolean busy, @NotNull Consumer modelSelected,
	                @NotNull Consumer rename, @NotNull Runnable reload) {
		inputHint = node == null ? "Choose or start a conversation"
				: busy ? "Steer the running turn (Ctrl+Enter sends)"
				: "Prompt for the agent (Ctrl+Enter sends)";
		copyAll.setEnabled(!entries.isEmpty());
		clear.setEnabled(!entries.isEmpty() && !busy);
	}

	/**
	 * Shows the conversation actions while a conversation is shown (or its content is forced).
	 *
	 * @return whether the visibility changed
	 */
	boolean setVisibleSections(boolean conversation, boolean settings, boolean forceSettings, boolean forceContent) {
		final boolean visible = conversation || forceContent;
		if (visible == contentVisible) {
			return false;
		}
		contentVisible = visible;
		toolBar.getControl().setVisible(visible);
		return true;
	}
}
