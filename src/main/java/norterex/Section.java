package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The controls of one page or part of a page, so that the page can be found from one of its controls.
 */
public final class Section {

	private final List<Control> controls = new ArrayList<>();

	private Section() {
	}

	@NotNull
	public static Section create() {
		return new Section();
	}

	public void add(@NotNull Control control) {
		controls.add(control);
	}

	public boolean contains(@NotNull Control control) {
		return controls.contains(control);
	}

	/**
	 * Lays out the parents of the section's controls, once all of them are added.
	 */
	public void finish() {
		controls.forEach(control -> control.getParent().layout(true, true));
	}
}
