package norterex;

/**
 * Lets a long computation report its work and stop when it has been cancelled.
 */
interface ProgressMonitor {

	/**
	 * @param worked units of work done since the last call
	 */
	void checkCancelled(int worked) throws CancelledException;
}
