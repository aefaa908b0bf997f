package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A group of controls that a panel hands to its owner, in their order.
 */
public final class Section {

	private final List<Control> controls = new ArrayList<>();

	public void add(@NotNull Control control) {
		controls.add(control);
	}
}
