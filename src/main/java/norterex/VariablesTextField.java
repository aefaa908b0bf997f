/*
 * Pairs an editable text field with a push button. Each press of the button builds a new menu
 * through the populator and opens it below the button, and insert puts text into the field. The
 * label comes from the inner field, and the inputs are the inner field's inputs with the button
 * added to them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field with a button whose menu inserts {@code ${variables}}.
 */
public final class VariablesTextField extends LabeledField {

	@NotNull
	private final TextField text;
	@NotNull
	private final Button menuButton;
	/**
	 * Stays null until setMenuPopulator is called. Until then, pressing the button does nothing.
	 */
	@Nullable
	private Consumer<Menu> menuPopulator;

	public VariablesTextField(@NotNull String label, @NotNull String menuLabel, @NotNull Composite parent) {
		text = TextField.create(label, parent);
		text.setEditable();
		menuButton = new Button(parent, SWT.PUSH);
		// The small down-pointing triangle after the label marks the button as opening a menu.
		menuButton.setText(menuLabel + " \u25be");
		menuButton.addListener(SWT.Selection, e -> showMenu());
	}

	@NotNull
	public TextField getControl() {
		return text;
	}

	public void setText(@Nullable String value) {
		text.setText(value);
	}

	@NotNull
	public String getText() {
		return text.getText();
	}

	public void setMenuPopulator(@NotNull Consumer<Menu> menuPopulator) {
		this.menuPopulator = menuPopulator;
	}

	void insert(@NotNull String value) {
		text.insert(value);
	}

	private void showMenu() {
		if (menuPopulator == null) {
			return;
		}
		// A fresh menu is made on every press, so the populator fills it anew each time.
		final Menu menu = new Menu(menuButton);
		menuPopulator.accept(menu);
		final Rectangle bounds = menuButton.getBounds();
		// The button's bounds are relative to its parent, so they are converted with the parent's
		// toDisplay. The y value plus the height is the button's bottom edge.
		menu.setLocation(menuButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}

	@Nullable
	@Override
	Label getLabel() {
		return text.getLabel();
	}

	@NotNull
	@Override
	List<Control> getInputs() {
		// Copies the field's list so that adding the button leaves the field's own list unchanged.
		final List<Control> inputs = new ArrayList<>(text.getInputs());
		inputs.add(menuButton);
		return inputs;
	}
}
