/*
 * Runs press-and-hold speech input for an agent prompt. A left press starts microphone capture on
 * the background executor; a release caught display-wide, or a second click, stops it, and the WAV
 * audio is transcribed in the background before the trimmed text reaches the transcript consumer.
 * Background results return through UiServices.syncExec, and each callback compares the generation
 * it captured with the current one, so abort or a newer step turns stale results into no-ops.
 * prepareTranscriber must run before start can record; cancel also removes the display filter.
 */
package norterex;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SpeechInputController {
	@NotNull
	private final BackgroundWorker worker;
	@NotNull
	private final Supplier<AgentPrompt> promptSupplier;
	@NotNull
	private final ParentWindow window;
	@NotNull
	private final Control uiControl;
	@NotNull
	private final SpeechInputView view;
	@NotNull
	private final Consumer<String> transcriptConsumer;
	@NotNull
	private final Runnable onStateChanged;
	@NotNull
	private final Supplier<String> agentNameSupplier;
	@NotNull
	private final BooleanSupplier busy;
	@Nullable
	private SpeechTranscriber transcriber;
	@Nullable
	private String unavailableReason;
	@NotNull
	private SpeechState state = SpeechState.IDLE;
	@Nullable
	private Display display;
	@Nullable
	private AgentMicrophoneRecorder capture;
	/**
	 * Incremented by abort, start and beginTranscription; a callback carrying an older value is
	 * ignored.
	 */
	private long generation;
	// Whether the primary mouse button is held down after pressing the microphone button.
	private boolean pressed;

	/**
	 * Example traces: (RECORDING, pressed) gives FINISH; (IDLE, pressed) gives RESET, clearing a
	 * stale hold without recording; (IDLE, not pressed) gives START; every other pair, such as
	 * (TRANSCRIBING, false), gives IGNORE.
	 */
	@NotNull
	static SpeechAction resolveAction(@NotNull SpeechState state, boolean pressed) {
		if (pressed && state == SpeechState.RECORDING) {
			return SpeechAction.FINISH;
		}
		if (pressed && state == SpeechState.IDLE) {
			return SpeechAction.RESET;
		}

		return state == SpeechState.IDLE ? SpeechAction.START : SpeechAction.IGNORE;
	}

	@NotNull
	static String buttonLabel(@NotNull SpeechState state) {
		return state != SpeechState.IDLE ? "Stop" : "Mic";
	}

	SpeechInputController(
			@NotNull BackgroundWorker worker,
			@NotNull Supplier<AgentPrompt> promptSupplier,
			@NotNull ParentWindow window,
			@NotNull Control uiControl,
			@NotNull SpeechInputView view,
			@NotNull Consumer<String> transcriptConsumer,
			@NotNull Runnable onStateChanged,
			@NotNull Supplier<String> agentNameSupplier,
			@NotNull BooleanSupplier busy) {
		this.worker = worker;
		this.promptSupplier = promptSupplier;
		this.window = window;
		this.uiControl = uiControl;
		this.view = view;
		this.transcriptConsumer = transcriptConsumer;
		this.onStateChanged = onStateChanged;
		this.agentNameSupplier = agentNameSupplier;
		this.busy = busy;

		view.getControl().addListener(SWT.MouseDown, this::onMouseDown);
		// The mouse button may be released outside the button, so listen display-wide
		attachFilter(view.getControl().getDisplay());
	}

	/**
	 * Full teardown; abort alone keeps the display filter, so the controller can still be used
	 * afterwards.
	 */
	void cancel() {
		abort();
		detachFilter();
	}

	// Discards the transcriber, an active capture and any in-flight work; background
	// results are checked against the current generation.
	void abort() {
		// Bumping generation first makes any pending capture, transcript or error callback from
		// earlier work a no-op.
		generation++;
		pressed = false;
		AgentMicrophoneRecorder activeCapture = capture;
		capture = null;
		state = SpeechState.IDLE;
		transcriber = null;
		unavailableReason = null;
		view.reset();
		if (activeCapture != null) {
			// A capture already handed to transcription is no longer in the field, so it is not
			// cancelled here.
			worker.getExecutor().execute(activeCapture::cancel);
		}
	}

	void prepareTranscriber() {
		TranscriberSetup setup = SpeechTranscriber.create(promptSupplier.get(), worker, window);
		transcriber = setup.getTranscriber();
		unavailableReason = setup.getUnavailableReason();
	}

	void refresh(boolean controlsEnabled, boolean busy) {
		SpeechButtonState buttonState = computeButtonState(state, controlsEnabled, busy, transcriber != null, unavailableReason, pressed);
		view.update(buttonLabel(state), buttonState.isEnabled(), buttonState.isAnimating(), buttonState.getToolTip());
	}

	boolean isActive() {
		return state != SpeechState.IDLE;
	}

	private void start() {
		// Without a transcriber nothing is recorded; the user sees a warning with the stored
		// reason.
		if (transcriber == null) {
			reportUnavailable();
			return;
		}

		long myGeneration = ++generation;
		state = SpeechState.STARTING;
		onStateChanged.run();

		worker.getExecutor().execute(() -> {
			AgentMicrophoneRecorder recorder = new AgentMicrophoneRecorder();
			AtomicBoolean started = new AtomicBoolean();
			try {
				recorder.start();
				// syncExec waits for the UI callback; if it did not run, started stays false and
				// the recorder is cancelled here so it does not keep recording.
				UiServices.syncExec(() -> {
					started.set(true);
					onCaptureStarted(myGeneration, recorder);
				}, uiControl);
				if (!started.get()) {
					recorder.cancel();
				}
			} catch (IOException e) {
				recorder.cancel();
				UiServices.syncExec(
					() -> onCaptureError(myGeneration, "Could not start microphone capture.", e),
					uiControl);
			}
		});
	}

	private void onCaptureStarted(long myGeneration, @NotNull AgentMicrophoneRecorder recorder) {
		// The state check also rejects a capture that arrives after a later step; the recorder is
		// cancelled so it stops capturing.
		if (isBusy() || myGeneration != generation || state != SpeechState.STARTING) {
			recorder.cancel();
			return;
		}

		this.capture = recorder;
		state = SpeechState.RECORDING;
		onStateChanged.run();
		// The button was released before the capture started – stop and transcribe immediately
		if (!pressed) {
			beginTranscription();
		}
	}

	private void beginTranscription() {
		AgentMicrophoneRecorder activeCapture = capture;
		SpeechTranscriber speechTranscriber = transcriber;
		// With no capture or transcriber there is nothing to transcribe, so it returns to IDLE
		// without background work.
		if (activeCapture == null || speechTranscriber == null) {
			capture = null;
			state = SpeechState.IDLE;
			onStateChanged.run();
			return;
		}

		long myGeneration = ++generation;
		// Clearing capture hands the recorder to the transcription job; an abort from here on does
		// not cancel it, and only the generation check discards the result.
		capture = null;
		state = SpeechState.TRANSCRIBING;
		onStateChanged.run();

		worker.getExecutor().execute(() -> transcribe(myGeneration, activeCapture, speechTranscriber));
	}

	private void transcribe(
			long myGeneration,
			@NotNull AgentMicrophoneRecorder activeCapture,
			@NotNull SpeechTranscriber speechTranscriber) {
		final byte[] wav;
		try {
			wav = activeCapture.stopAndGetWav();
		} catch (IOException e) {
			UiServices.syncExec(
				() -> onCaptureError(myGeneration, "Could not capture microphone audio.", e),
				uiControl);
			return;
		}

		try {
			String text = speechTranscriber.transcribe(wav);
			UiServices.syncExec(() -> onTranscript(myGeneration, text), uiControl);
		} catch (TranscriptionAbortedException e) {
			UiServices.syncExec(() -> onTranscriptionNoResult(myGeneration), uiControl);
		} catch (IOException e) {
			UiServices.syncExec(
				() -> onCaptureError(myGeneration, "Speech transcription failed.", e),
				uiControl);
		}
	}

	private void onTranscript(long myGeneration, @NotNull String text) {
		// When busy, the result is dropped and the state is left unchanged.
		if (isBusy() || myGeneration != generation || state != SpeechState.TRANSCRIBING) {
			return;
		}

		state = SpeechState.IDLE;
		onStateChanged.run();

		String trimmed = text.strip();
		// Whitespace-only text counts as no speech and shows a warning instead of inserting
		// anything.
		if (trimmed.isBlank()) {
			reportEmpty();
			return;
		}
		transcriptConsumer.accept(trimmed);
	}

	private void onTranscriptionNoResult(long myGeneration) {
		if (isBusy() || myGeneration != generation || state != SpeechState.TRANSCRIBING) {
			return;
		}

		state = SpeechState.IDLE;
		onStateChanged.run();
	}

	private void onCaptureError(long myGeneration, @NotNull String message, @NotNull Throwable throwable) {
		// No state check here, so errors from both the start and the transcription stage apply
		// while their generation is current.
		if (isBusy() || myGeneration != generation) {
			return;
		}

		capture = null;
		state = SpeechState.IDLE;
		onStateChanged.run();
		reportError(message, ErrorDetails.of(throwable));
	}

	private void reportUnavailable() {
		MessageDialogs.showWarning("sgAgentCliSpeechUnavailable", agentNameSupplier.get(), "Speech input is unavailable.",
			unavailableReason, false, window);
	}

	private void reportError(@NotNull String message, @NotNull String details) {
		MessageDialogs.showError("sgAgentCliSpeechError", agentNameSupplier.get(), message, details, false, window);
	}

	private void reportEmpty() {
		MessageDialogs.showWarning("sgAgentCliSpeechEmpty", agentNameSupplier.get(), "No speech was recognized.",
			"Try speaking a little closer to the microphone and then record again.", false, window);
	}

	private void onMouseDown(@NotNull Event event) {
		if (event.button != 1 || !view.isAvailable()) {
			return;
		}

		switch (resolveAction(state, pressed)) {
			case START -> {
				// Setting pressed before start lets onCaptureStarted see a release that happens
				// during STARTING.
				pressed = true;
				start();
			}
			case FINISH -> {
				pressed = false;
				beginTranscription();
			}
			// Only clears the stale hold flag; another press is needed to start.
			case RESET -> pressed = false;
			case IGNORE -> {}
		}
	}

	/**
	 * Receives releases anywhere on the display. Releasing during STARTING only clears pressed, so
	 * onCaptureStarted transcribes as soon as capture begins; releasing while recording
	 * transcribes now.
	 */
	private void onMouseUp(@NotNull Event event) {
		if (event.button != 1 || !pressed) {
			return;
		}

		pressed = false;
		if (state == SpeechState.RECORDING) {
			beginTranscription();
		}
	}

	private void attachFilter(@NotNull Display display) {
		if (this.display != null) {
			return;
		}

		this.display = display;
		display.addFilter(SWT.MouseUp, mouseFilter);
	}

	private void detachFilter() {
		Display activeDisplay = display;
		display = null;
		if (activeDisplay != null && !activeDisplay.isDisposed()) {
			activeDisplay.removeFilter(SWT.MouseUp, mouseFilter);
		}
	}

	/**
	 * One Listener instance is kept so removeFilter gets the same object that addFilter
	 * registered; field initializers run before the constructor body, so it is set when
	 * attachFilter is first called.
	 */
	@NotNull
	private final Listener mouseFilter = this::onMouseUp;

	private boolean isBusy() {
		return busy.getAsBoolean();
	}

	@NotNull
	private static SpeechButtonState computeButtonState(
			@NotNull SpeechState state,
			boolean controlsEnabled,
			boolean busy,
			boolean canTranscribe,
			@Nullable String unavailableReason,
			boolean pressed) {
		// Enabled while recording so a second click can stop; during STARTING only while the hold
		// continues; never during TRANSCRIBING, which is also the only animated state.
		boolean enabled = switch (state) {
			case IDLE -> controlsEnabled && !busy && canTranscribe;
			case STARTING -> pressed;
			case RECORDING -> true;
			case TRANSCRIBING -> false;
		};
		String message = switch (state) {
			case IDLE -> canTranscribe
				? "Press and hold to record speech, then release to insert the transcript into the prompt."
				: unavailableReason != null ? unavailableReason : "Speech input is unavailable.";
			// An unpressed STARTING state means an early release; capture stops as soon as it has
			// started.
			case STARTING -> pressed
				? "Starting microphone capture..."
				: "Waiting for microphone capture to stop...";
			case RECORDING -> "Release the mouse button, or click the button again, to stop recording and insert the transcript into the prompt.";
			case TRANSCRIBING -> "Transcribing the recorded speech...";
		};

		return new SpeechButtonState(enabled, state == SpeechState.TRANSCRIBING, message);
	}
}
