package norterex;

/**
 * What a transcript node is (a turn, a user or agent message, another event), its status, and how
 * it is linked to its neighbours.
 */
public enum NodeType {
	TURN, USER, AGENT, EVENT, STARTED, COMPLETED, FOLLOWS
}
