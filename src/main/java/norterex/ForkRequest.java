package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A turn started from the composer that has become a conversation: where, with which prompt and
 * settings, and its live session.
 */
public final class ForkRequest {

	/**
	 * The conversation the turn belongs to; fresh when it has no history yet.
	 */
	public static final class Repository {
		@NotNull
		private final ConversationContext conversation;
		private final boolean fresh;

		public Repository(@NotNull ConversationContext conversation, boolean fresh) {
			this.conversation = conversation;
			this.fresh = fresh;
		}

		@NotNull
		public ConversationContext getConversation() {
			return conversation;
		}

		public boolean isFresh() {
			return fresh;
		}
	}

	@NotNull
	private final Repository repository;
	@NotNull
	private final String text;
	@NotNull
	private final ModelSettings settings;
	@NotNull
	private final AgentSession session;

	public ForkRequest(@NotNull Repository repository, @NotNull String text, @NotNull ModelSettings settings, @NotNull AgentSession session) {
		this.repository = repository;
		this.text = text;
		this.settings = settings;
		this.session = session;
	}

	@NotNull
	public Repository getRepository() {
		return repository;
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public ModelSettings getSettings() {
		return settings;
	}

	@NotNull
	public AgentSession getSession() {
		return session;
	}
}
