/*
 * Event-loop helpers for SWT tests run on the display thread: waitFor polls a condition and pump
 * dispatches events for a fixed time.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Runs the test thread's display until a condition holds or for a while.
 */
final class TestDisplay {

	private TestDisplay() {
	}

	static void waitFor(BooleanSupplier condition) {
		// Fails with "timed out" after 20 seconds; a condition that already holds returns without
		// any pumping.
		final long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			pump(20);
		}
	}

	static void pump(long millis) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Sleeps 5 ms only when no event was waiting, so queued events are dispatched back to
			// back.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				}
				catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
