package norterex;

/**
 * Kind of state shown for the selected Agent process.
 */
enum SessionStatus {
    EMPTY,
    COMPOSE,
    /**
     * Load replies are accepted only while the state is in this status.
     */
    LOADING_STORED,
    LIVE,
    STORED,
    UNAVAILABLE
}
