/*
 * Holds the action ids of the changes view's apply commands as shared constants. Lookups of labels
 * and key strokes by ActionType then use the same ids.
 */
package norterex;

/**
 * The keys of the apply actions of the changes view.
 */
final class ActionTypes {

	static final ActionType INNER_RIGHT = ActionType.of("changes.applyInnerChangeRight");
	static final ActionType INNER_LEFT = ActionType.of("changes.applyInnerChangeLeft");
	static final ActionType LINE_RIGHT = ActionType.of("changes.applyLineRight");
	static final ActionType LINE_LEFT = ActionType.of("changes.applyLineLeft");
	static final ActionType BLOCK_RIGHT = ActionType.of("changes.applyBlockDeletion");
	static final ActionType SELECTION_RIGHT = ActionType.of("changes.applySelection");

	private ActionTypes() {
	}
}
