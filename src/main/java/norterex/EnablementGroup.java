/*
 * Static helpers turn fields and SWT controls into EnablementTarget by method reference, and group
 * ties any number of targets to one checkbox.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Enables fields and controls only while a checkbox is checked.
 */
public final class EnablementGroup {

	private EnablementGroup() {
	}

	@NotNull
	public static EnablementTarget wrap(@NotNull LabeledField field) {
		return field::setEnabled;
	}

	@NotNull
	public static EnablementTarget wrap(@NotNull Control control) {
		return control::setEnabled;
	}

	public static void group(@NotNull CheckboxField checkbox, @NotNull EnablementTarget... targets) {
		final Runnable update = () -> {
			for (EnablementTarget target : targets) {
				target.setEnabled(checkbox.isChecked());
			}
		};
		// Each checkbox notification applies the checked state to every target again.
		checkbox.addListener(update);
		// Runs once right away so the targets match the checkbox's current state before any
		// change.
		update.run();
	}
}
