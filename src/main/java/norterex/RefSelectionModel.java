package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The ref labels shown as selected; a change repaints the control it is attached to.
 */
public final class RefSelectionModel {
	@NotNull private RefSelection refs = RefSelection.EMPTY;
	private Runnable onChange = () -> {
	};

	public void setRefs(@NotNull RefSelection refs) {
		final boolean changed = !refs.equals(this.refs);
		this.refs = refs;
		if (changed) {
			onChange.run();
		}
	}

	@NotNull
	public RefSelection getRefs() {
		return refs;
	}

	/** Repaints on changes until the control is disposed. */
	public void attach(@NotNull Control control, @NotNull Runnable repaint) {
		onChange = () -> {
			if (!control.isDisposed()) {
				repaint.run();
			}
		};
		control.addListener(SWT.Dispose, e -> onChange = () -> {
		});
	}
}
