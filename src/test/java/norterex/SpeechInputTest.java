/*
 * Tests voice input end to end. setUp writes a one-second tone as a WAV, which the WAV microphone
 * provider plays as input, and starts a local TranscriptionService. It also wires a
 * SpeechInputController to a MicButton so transcripts land in the transcripts list. A press is a
 * MouseDown on the control and a release is a MouseUp on the shell, with the display pumped while
 * recording runs. Tests that need transcription call useService first; tearDown cancels the
 * controller, disposes the shell and clears both properties.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import transcription.TranscriptionService;

class SpeechInputTest {

	/**
	 * 16 kHz, 16-bit, mono, signed, little-endian PCM: 2 bytes per frame, 32000 bytes per second.
	 */
	private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

	@TempDir
	Path folder;

	private final Display display = Display.getDefault();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<String> transcripts = new ArrayList<>();
	private Shell shell;
	private MicButton button;
	private SpeechInputController controller;
	private HttpServer service;

	@BeforeEach
	void setUp() throws Exception {
		// One second of a 440 Hz sine at amplitude 16000, each sample stored low byte first to
		// match the little-endian FORMAT. For example, sample 1 is 16000 × sin(0.1728), truncated
		// to 2750.
		final byte[] tone = new byte[16000 * 2];
		for (int i = 0; i < tone.length / 2; i++) {
			final int sample = (int) (16000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
			tone[2 * i] = (byte) sample;
			tone[2 * i + 1] = (byte) (sample >> 8);
		}
		final File wav = folder.resolve("speech.wav").toFile();
		// The frame count is tone.length / 2, since each frame is one 2-byte sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), FORMAT, tone.length / 2), javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		System.setProperty("stubs.microphone.wav", wav.getPath());
		// Port 0 takes any free port; useService reads the actual port from the server's address.
		service = TranscriptionService.start(0);

		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		button = new MicButton(shell, "Mic");
		// The holder lets the refresh callback reach the controller built in the same statement.
		final SpeechInputController[] holder = new SpeechInputController[1];
		holder[0] = controller = new SpeechInputController(() -> executor, () -> new AgentPrompt(folder, null), new ParentWindow(shell), shell, button,
				text -> transcripts.add(text), () -> holder[0].refresh(true, false), () -> "Dummy", () -> false);
		shell.open();
	}

	@AfterEach
	void tearDown() {
		controller.cancel();
		shell.dispose();
		service.stop(0);
		executor.shutdownNow();
		System.clearProperty("stubs.microphone.wav");
		System.clearProperty("ai.agent.speech.transcriptionUrl");
	}

	@Test
	void pcmBecomesWav() throws Exception {
		final byte[] pcm = {1, 2, 3, 4, 5, 6};
		final byte[] wav = AgentMicrophoneRecorder.toWav(pcm, FORMAT);
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals("WAVE", new String(wav, 8, 4));
		// The WAV header is 44 bytes, so 6 PCM bytes give 50 bytes, with the samples copied
		// unchanged at the end.
		assertEquals(44 + pcm.length, wav.length);
		assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
		// Reading the bytes back through Java Sound yields FORMAT again, so the header fields
		// agree with the format.
		assertEquals(FORMAT.toString(), AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav)).getFormat().toString());
	}

	@Test
	void pressAndReleaseInsertsTheTranscript() {
		useService();
		press();
		// Recording has begun once the button reads Stop, is enabled, the controller is active and
		// the tool tip asks to release the mouse button.
		TestDisplay.waitFor(() -> button.getControl().getText().contains("Stop") && button.getControl().isEnabled() && controller.isActive() && recording());
		// About 0.6 s of the tone is recorded before release. The service's reply gives the
		// duration and loudness it heard.
		TestDisplay.pump(600);
		release();
		TestDisplay.waitFor(() -> !transcripts.isEmpty());
		assertTrue(transcripts.getFirst().matches("heard \\d\\.\\d seconds of speech at \\d+% loudness"), transcripts.getFirst());
		assertFalse(controller.isActive());
		assertEquals("Mic", button.getControl().getText());
	}

	@Test
	void promptPanelMicInsertsTheTranscriptIntoThePrompt() {
		final PromptEditor editor = new PromptEditor(shell, () -> {}, () -> {}, () -> {});
		editor.setText("Fix it");
		editor.focusEnd();
		final ButtonAction none = ButtonAction.create("None", () -> {});
		final PromptPanel panel = new PromptPanel(shell, none, none, none, none);
		final SpeechInputController[] mic = new SpeechInputController[1];
		// A second controller uses the prompt panel as its button and inserts into the editor.
		// tearDown cancels only the field controller, so this one is cancelled at the end of the
		// test.
		mic[0] = new SpeechInputController(() -> executor, () -> new AgentPrompt(folder, null), new ParentWindow(shell), shell, panel,
				text -> editor.insertText(text), () -> mic[0].refresh(true, false), () -> "Dummy", () -> false);
		useService();
		// Run again here because useService prepares and refreshes only the field controller.
		mic[0].prepareTranscriber();
		mic[0].refresh(true, false);
		press(panel.getControl());
		final org.eclipse.swt.widgets.ToolItem item = ((org.eclipse.swt.widgets.ToolBar) panel.getControl()).getItem(0);
		TestDisplay.waitFor(() -> item.getToolTipText().startsWith("Release the mouse button"));
		TestDisplay.pump(600);
		release();
		TestDisplay.waitFor(() -> !mic[0].isActive());
		// The transcript is added after the existing text, with a blank line between them.
		assertTrue(editor.getText().matches("Fix it\n\nheard \\d\\.\\d seconds of speech at \\d+% loudness"), editor.getText());
		mic[0].cancel();
	}

	@Test
	void withoutServiceTheButtonIsDisabledWithTheReason() {
		// No transcription URL is set in this test, so preparing leaves the button disabled with
		// the reason in its tool tip.
		controller.prepareTranscriber();
		controller.refresh(true, false);
		assertFalse(button.getControl().isEnabled());
		assertTrue(button.getControl().getToolTipText().contains("no transcription service is set"), button.getControl().getToolTipText());
	}

	@Test
	void abortDropsALateResult() {
		useService();
		press();
		TestDisplay.waitFor(this::recording);
		TestDisplay.pump(300);
		release();
		// abort comes right after release, while the transcription from the release is still
		// pending. The 1.5 s of pumping gives a late result time to arrive and be dropped.
		controller.abort();
		TestDisplay.pump(1500);
		assertTrue(transcripts.isEmpty());
		assertFalse(controller.isActive());
	}

	private void useService() {
		// The URL takes effect only once prepareTranscriber and refresh run after it is set.
		System.setProperty("ai.agent.speech.transcriptionUrl", "http://127.0.0.1:" + service.getAddress().getPort() + "/transcribe");
		controller.prepareTranscriber();
		controller.refresh(true, false);
		assertTrue(button.getControl().isEnabled());
	}

	private boolean recording() {
		return button.getControl().getToolTipText().startsWith("Release the mouse button");
	}

	private void press() {
		press(button.getControl());
	}

	private static void press(org.eclipse.swt.widgets.Control control) {
		final Event event = new Event();
		event.button = 1;
		control.notifyListeners(SWT.MouseDown, event);
	}

	private void release() {
		final Event event = new Event();
		event.button = 1;
		shell.notifyListeners(SWT.MouseUp, event);
	}
}
