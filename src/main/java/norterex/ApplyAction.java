/*
 * Finds the pane of ChangesApplyActions that was focused most recently, reads its caret line and
 * lets a subclass build the apply step for that line, either for the unified pane or for a side
 * pane. update() enables the action only while such a step can be built. execute() builds the step
 * again when run and beeps if there is none.
 */
package norterex;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An apply action of the changes view: it works on the caret line of the pane that has (or last
 * had) the focus, the unified pane or a side pane.
 */
abstract class ApplyAction extends ButtonAction {

	private static final Map<ActionType, String> LABELS = Map.of(
			ActionTypes.INNER_RIGHT, "Apply Inner Change from Right",
			ActionTypes.INNER_LEFT, "Apply Inner Change from Left",
			ActionTypes.LINE_RIGHT, "Apply Line from Right",
			ActionTypes.LINE_LEFT, "Apply Line from Left",
			SideMode.RIGHT, "Apply Block from Right",
			SideMode.LEFT, "Apply Block from Left",
			ActionTypes.BLOCK_RIGHT, "Apply Block Deletion",
			ActionTypes.SELECTION_RIGHT, "Apply Selection");

	private final ChangesApplyActions owner;

	ApplyAction(@NotNull ChangesApplyActions owner, @NotNull ActionType type, @Nullable Consumer<? super ApplyAction> menuActions) {
		super(LABELS.get(type));
		this.owner = owner;
		if (menuActions != null) {
			menuActions.accept(this);
		}
	}

	protected abstract @Nullable Runnable createUnifiedRunnable(int line);

	protected abstract @Nullable Runnable createSideRunnable(int line, boolean onLeftPane);

	@Nullable
	private Runnable createRunnable() {
		// The highest focusedAt stamp wins. Because the test is strict, the unified pane wins
		// ties, and the left pane wins a tie with the right.
		TextView pane = owner.unifiedPane;
		for (TextView candidate : new TextView[] {owner.leftPane, owner.rightPane}) {
			if (candidate.focusedAt > pane.focusedAt) {
				pane = candidate;
			}
		}
		final StyledText text = pane.getTextWidget();
		// A stamp of 0 means no pane has had the focus yet, so nothing can be applied.
		if (pane.focusedAt == 0 || text.isDisposed() || !text.isVisible()) {
			return null;
		}
		final int line = text.getLineAtOffset(text.getCaretOffset());
		return pane == owner.unifiedPane ? createUnifiedRunnable(line) : createSideRunnable(line, pane == owner.leftPane);
	}

	void update() {
		setEnabled(createRunnable() != null);
	}

	@Override
	protected void execute() {
		final Runnable runnable = createRunnable();
		if (runnable == null) {
			UiServices.beep();
		}
		else {
			runnable.run();
		}
	}
}
