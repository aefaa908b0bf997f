package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A button naming the current conversation; it opens the conversation popup to choose another.
 */
final class ConversationChooser {

	@NotNull
	private final Button button;
	@NotNull
	private final AppServices services;
	@NotNull
	private final AgentRunner agentRunner;
	@NotNull
	private final Consumer<Conversation> onChange;
	@NotNull
	private List entries = List.of();
	@Nullable
	private ConversationEntry selected;
	@NotNull
	private Consumer<Conversation> onSelect = entry -> {};
	@Nullable
	private ButtonAction more;
	@Nullable
	private AgentConversationPopup popup;

	/**
	 * @param onChange told of each conversation the user chooses, after the handler given to {@link #update}
	 */
	ConversationChooser(@NotNull Composite parent, @NotNull AppServices services, @NotNull AgentRunner agentRunner,
	                    @NotNull String accessibleName, @NotNull Consumer<Conversation> onChange) {
		this.services = services;
		this.agentRunner = agentRunner;
		this.onChange = onChange;
		button = new Button(parent, SWT.PUSH | SWT.LEFT);
		Hints.setLabel(accessibleName, button);
		button.addListener(SWT.Selection, e -> open());
	}

	@NotNull
	Control getControl() {
		return button;
	}

	/**
	 * @param label shown when no entry has the id
	 * @param remote the running process of the conversation, if any
	 * @param onSelect takes the chosen conversation
	 * @param more runs for the popup's "More" row
	 */
	void update(@NotNull String id, @NotNull String label, @Nullable AgentSession remote, @NotNull List entries,
	            @NotNull Consumer<Conversation> onSelect, @Nullable ButtonAction more) {
		this.entries = List.copyOf(entries);
		this.onSelect = onSelect;
		this.more = more;
		selected = null;
		String text = label;
		for (Object entry : entries) {
			if (entry instanceof Conversation conversation && conversation.getId().equals(id)) {
				selected = conversation;
				text = conversation.title() != null ? conversation.title() : agentRunner.sessionTitle(conversation.agentType());
			}
		}
		if (remote != null && remote.getTranscript().isActive()) {
			text += " (running)";
		}
		button.setText(text + " \u25be");
		button.getParent().layout(true);
	}

	private void open() {
		if (entries.isEmpty() || popup != null) {
			return;
		}
		popup = new AgentConversationPopup(button, services, agentRunner, chosen -> {
			selected = chosen;
			onSelect.accept(chosen);
			onChange.accept(chosen);
		}, () -> popup = null);
		popup.show(entries, selected, more);
	}
}
