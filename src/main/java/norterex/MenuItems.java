package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Menu items made from a callback.
 */
public final class MenuItems {

	private MenuItems() {
	}

	/**
	 * @return a check item; choosing it hands the state it had before the click to the callback
	 */
	@NotNull
	public static ButtonAction checkItem(@NotNull String text, boolean checked, @NotNull Consumer<Boolean> onToggle) {
		final ButtonAction action = new ButtonAction(text) {
			@Override
			protected void execute() {
				onToggle.accept(isSelected());
			}
		};
		action.setToggle(true);
		action.setSelected(checked);
		return action;
	}
}
