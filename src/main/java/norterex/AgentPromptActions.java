package norterex;

/**
 * The action ids of {@link AgentDetectedPrompt}.
 */
final class AgentPromptActions {

	static final String CONFIGURE = "configure";
	static final String IGNORE = "ignore";

	private AgentPromptActions() {
	}
}
