package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Small layout helpers.
 */
final class Layouts {

	private Layouts() {
	}

	/**
	 * @return a new composite whose children fill it
	 */
	@NotNull
	static Composite createComposite(@NotNull Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		return composite;
	}
}
