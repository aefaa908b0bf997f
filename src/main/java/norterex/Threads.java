package norterex;

/**
 * Thread helpers.
 */
public final class Threads {

	private Threads() {
	}

	/**
	 * Sleeps; an interruption ends the sleep early and stays set on the thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
