package norterex;

/**
 * The keys of the actions that apply a whole block of one side.
 */
final class SideMode {

	static final ActionType RIGHT = ActionType.of("changes.applyBlockRight");
	static final ActionType LEFT = ActionType.of("changes.applyBlockLeft");

	private SideMode() {
	}
}
