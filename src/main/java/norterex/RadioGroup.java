/*
 * Keeps the text, enabled and visible flags and the menu populator, and applies them to the push
 * button once createButton has made it. Values set before that are stored and used when the button
 * is created. A click fills the menu from the current populator; with no populator set, the click
 * does nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A button that opens a menu of choices below itself; the menu is filled anew each time.
 */
public final class RadioGroup {

	@NotNull
	private String text;
	@Nullable
	private Button button;
	@Nullable
	private MenuPopulator populator;
	private boolean enabled = true;
	private boolean visible = true;

	public RadioGroup(@NotNull String text) {
		this.text = text;
	}

	@NotNull
	public Button createButton(@NotNull Composite parent) {
		final Button button = new Button(parent, SWT.PUSH);
		// The " ▾" suffix marks the button as a menu opener. setText compares against the suffixed
		// label, so the button is only reset and laid out again when the label really changes.
		button.setText(text + " ▾");
		button.setEnabled(enabled);
		button.setVisible(visible);
		button.addListener(SWT.Selection, e -> {
			if (populator != null) {
				MenuPopups.show(button, populator);
			}
		});
		this.button = button;
		return button;
	}

	public void setMenuPopulator(@NotNull MenuPopulator populator) {
		this.populator = populator;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (button != null && button.getEnabled() != enabled) {
			button.setEnabled(enabled);
		}
	}

	public void setText(@NotNull String text) {
		this.text = text;
		if (button != null && !button.getText().equals(text + " ▾")) {
			button.setText(text + " ▾");
			button.requestLayout();
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (button != null && button.getVisible() != visible) {
			button.setVisible(visible);
			button.requestLayout();
		}
	}

	public void bindTo(@NotNull Section section) {
		// Must follow createButton, since the section receives the button that call created.
		section.add(Checks.notNull(button));
	}
}
