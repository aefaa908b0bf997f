package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the help texts of the UI.
 */
interface HelpProvider {

	@NotNull
	String getHelp(@NotNull String topic);
}
