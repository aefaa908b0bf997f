package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view that selection actions work in.
 */
public interface ActionHost {
	@NotNull
	ViewType getViewType();

	@NotNull
	ActionContext getActionContext();
}
