package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Interface for Agent interaction views.
 */
public interface AgentView {
    
    /**
     * Creates the view's UI components.
     * 
     * @param parent The parent composite container
     */
    void createControl(@NotNull Composite parent);
    
    /**
     * Sets the section used as the data model for this view.
     * 
     * @param section The section to use as the data model.
     */
    void setModel(@NotNull Section section);
    
    /**
     * Refreshes the view's content.
     * 
     * @throws ViewException If an error occurs during refresh.
     */
    void refresh() throws ViewException;
    
    /**
     * Called when this view is shown.
     */
    default void onShown() {
    }
}
