package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the window's view mode: setting it shows the view of the mode.
 */
public interface ViewModeHolder {
	@NotNull
	ViewMode get();

	/**
	 * @param sessionId the agent session that the Agents view selects, or null to keep its selection
	 */
	void set(@NotNull ViewMode mode, @Nullable String sessionId);
}
