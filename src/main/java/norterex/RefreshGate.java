package norterex;

import java.util.concurrent.Semaphore;

/**
 * Lets one refresh run at a time.
 */
public final class RefreshGate {
	private final Semaphore permit;

	/**
	 * @param fair whether waiting refreshes run in the order they came
	 */
	public RefreshGate(boolean fair) {
		permit = new Semaphore(1, fair);
	}

	public void acquire() {
		permit.acquireUninterruptibly();
	}

	public void release() {
		permit.release();
	}

	public boolean isIdle() {
		return permit.availablePermits() > 0;
	}
}
