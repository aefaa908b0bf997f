package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.syntevo.norterex.SpeechIcons;

/**
 * Feeds the frames of the recording animation (the microphone icon blinking) to a consumer on the
 * UI thread while it is enabled and its control is alive.
 */
public final class ImageAnimator {

	private static final int FRAME_MILLIS = 400;

	private final Control control;
	private final long delay;
	private final Consumer<AnimationFrame> consumer;
	private boolean enabled;
	private boolean running;
	private int frame;

	public ImageAnimator(@NotNull Control control, long delay, @NotNull Consumer<AnimationFrame> consumer) {
		this.control = control;
		this.delay = delay;
		this.consumer = consumer;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void start() {
		if (running || !enabled || control.isDisposed()) {
			return;
		}
		running = true;
		frame = 0;
		control.getDisplay().timerExec((int) delay, this::tick);
	}

	private void tick() {
		if (!enabled || control.isDisposed()) {
			running = false;
			return;
		}
		consumer.accept(new ImageFrame(SpeechIcons.get(frame++ % 2 == 0)));
		control.getDisplay().timerExec(FRAME_MILLIS, this::tick);
	}
}
