package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * A variable that agent arguments may refer to as {@code ${name}}.
 */
public final class AgentSetting {

	@NotNull
	private final String name;
	@NotNull
	private final String label;

	public AgentSetting(@NotNull String name, @NotNull String label) {
		this.name = name;
		this.label = label;
	}

	@NotNull
	public String getName() {
		return name;
	}

	/**
	 * Adds a menu item that inserts this variable into the field.
	 */
	public void attach(@NotNull Menu menu, @NotNull VariablesTextField field) {
		NorteRex.addItem(menu, label + "\t" + CommandTokenizer.placeholder(name), () -> field.insert(CommandTokenizer.placeholder(name)));
	}
}
