/*
 * Holds one window and runs code for it later on its UI thread through UiServices.asyncExec, which
 * skips the code once the shell is disposed.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs code on the UI thread of a window.
 */
public final class UiThread {
	@NotNull private final ParentWindow window;

	public UiThread(@NotNull ParentWindow window) {
		this.window = window;
	}

	@NotNull
	public ParentWindow getParentWindow() {
		return window;
	}

	public void invokeLater(@NotNull Consumer<ParentWindow> code) {
		UiServices.asyncExec(() -> code.accept(window), window.getShell());
	}
}
