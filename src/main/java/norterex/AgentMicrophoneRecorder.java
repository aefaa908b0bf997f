/*
 * Captures microphone audio on a background daemon thread into an in-memory buffer and converts it
 * to WAV bytes when stopped. start() opens the first supported format and launches the reader
 * thread. stopAndGetWav() or cancel() then closes the line, which ends the reader, joins the
 * thread and clears the state so the recorder can be started again. Shared fields are read and
 * written under the instance monitor, while line stops, closes and thread joins happen outside it
 * so the reader thread can still take the lock.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records microphone input and serializes the captured audio as WAV data.
 */
final class AgentMicrophoneRecorder {
    /**
     * Tried in order: 16-bit signed little-endian mono at 44.1 kHz, then at 16 kHz.
     */
    private static final List<AudioFormat> supportedFormats = List.of(
            new AudioFormat(44100.0f, 16, 1, true, false),
            new AudioFormat(16000.0f, 16, 1, true, false));

    @Nullable
    private TargetDataLine captureLine;
    @Nullable
    private Thread captureThread;
    @Nullable
    private ByteArrayOutputStream captureBuffer;
    @Nullable
    private AudioFormat captureFormat;
    /**
     * First capture failure recorded by the reader thread; stopAndGetWav() rethrows it instead of
     * returning audio.
     */
    @Nullable
    private IOException captureError;
    /**
     * Set before the line is closed, so the reader can tell a requested stop from a real failure.
     */
    private boolean stopRequested;

    @SneakyThrows
    static @NotNull byte[] toWav(final @NotNull byte[] pcmData, final @NotNull AudioFormat audioFormat) {
        try (final ByteArrayInputStream contentInputStream = new ByteArrayInputStream(pcmData);
                final AudioInputStream audioInputStream = new AudioInputStream(
                        contentInputStream,
                        audioFormat,
                        pcmData.length / audioFormat.getFrameSize());
                final ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            AudioSystem.write(
                    audioInputStream,
                    AudioFileFormat.Type.WAVE,
                    output);
            return output.toByteArray();
        }
    }

    void start() throws IOException {
        // The device is opened before the lock is taken, so a second start() opens a line only to
        // close it again below.
        final MicrophoneLine captureDevice = openMicrophone();
        final ByteArrayOutputStream captureBuffer = new ByteArrayOutputStream();
        final Thread captureThread =
                new Thread(
                        () -> captureAudio(captureDevice.getLine(), captureBuffer),
                        "norterex-agent-microphone");
        // Daemon, so an unfinished capture does not keep the JVM alive.
        captureThread.setDaemon(true);

        synchronized (this) {
            if (this.captureThread != null) {
                captureDevice.getLine()
                        .close();
                throw new IllegalStateException("Recorder already started.");
            }
            this.captureLine = captureDevice.getLine();
            this.captureFormat = captureDevice.getFormat();
            this.captureBuffer = captureBuffer;
            this.captureThread = captureThread;
            captureError = null;
            stopRequested = false;
        }

        // The state is published first, so the reader thread's first isStopRequested() check sees
        // the freshly reset false.
        captureDevice.getLine()
                .start();
        captureThread.start();
    }

    @NotNull
    byte[] stopAndGetWav() throws IOException {
        final Thread thread;
        final TargetDataLine line;
        final ByteArrayOutputStream buffer;
        final AudioFormat format;
        synchronized (this) {
            thread = captureThread;
            line = captureLine;
            buffer = captureBuffer;
            format = captureFormat;
            if (thread == null || line == null || buffer == null || format == null) {
                throw new IllegalStateException("Recorder has not been started.");
            }
            stopRequested = true;
        }

        // Closing the line lets the reader's blocking read return so the join can finish; the
        // buffer is read only after the join, when no more writes can happen.
        closeLine(line);
        joinThread(thread);
        final byte[] pcmData = buffer.toByteArray();
        final IOException captureError;
        synchronized (this) {
            captureError = this.captureError;
            // State is cleared even when an error is about to be thrown, so a later start() is not
            // refused.
            resetState();
        }
        if (captureError != null) {
            throw captureError;
        }

        return toWav(pcmData, format);
    }

    /**
     * Works without a prior start(), because a null line and a null thread are skipped. An
     * interrupted join restores the interrupt flag but still clears the state, and any captured
     * audio is discarded.
     */
    void cancel() {
        final Thread thread;
        final TargetDataLine line;
        synchronized (this) {
            thread = captureThread;
            line = captureLine;
            stopRequested = true;
        }

        closeLine(line);
        if (thread != null) {
            try {
                thread.join();
            } catch (final InterruptedException e) {
                Thread.currentThread()
                        .interrupt();
            }
        }

        synchronized (this) {
            resetState();
        }
    }

    private void captureAudio(
            final @NotNull TargetDataLine captureLine,
            final @NotNull ByteArrayOutputStream buffer) {
        final byte[] data = new byte[8192];
        try {
            while (!isStopRequested()) {
                final int numBytesRead = captureLine.read(data, 0, data.length);
                if (numBytesRead > 0) {
                    buffer.write(data, 0, numBytesRead);
                }
            }
        } catch (final RuntimeException e) {
            // Failures after a stop request are not recorded, and only the first earlier failure
            // is kept.
            synchronized (this) {
                if (!stopRequested && captureError == null) {
                    captureError = new IOException("Failed to capture microphone input.", e);
                }
            }
        } finally {
            // The line is also closed here, so a failed read still releases the device.
            closeLine(captureLine);
        }
    }

    private boolean isStopRequested() {
        synchronized (this) {
            return stopRequested;
        }
    }

    @SneakyThrows
    private void joinThread(final @NotNull Thread thread) {
        try {
            thread.join();
        } catch (final InterruptedException e) {
            Thread.currentThread()
                    .interrupt();
            throw new IOException("Interrupted while stopping microphone capture.", e);
        }
    }

    private void resetState() {
        captureLine = null;
        captureThread = null;
        captureBuffer = null;
        captureFormat = null;
        captureError = null;
        stopRequested = false;
    }

    @SneakyThrows
    private static @NotNull MicrophoneLine openMicrophone() {
        IOException lastError = null;
        for (final AudioFormat audioFormat : supportedFormats) {
            try {
                final DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
                if (!AudioSystem.isLineSupported(lineInfo)) {
                    continue;
                }

                final TargetDataLine captureLine = (TargetDataLine) AudioSystem.getLine(lineInfo);
                captureLine.open(audioFormat);
                return new MicrophoneLine(captureLine, audioFormat);
            } catch (LineUnavailableException | RuntimeException e) {
                lastError = new IOException("Could not open microphone input.", e);
            }
        }

        if (lastError != null) {
            throw lastError;
        }
        // Reached only when every format was unsupported.
        throw new IOException("No supported microphone input format is available.");
    }

    private static void closeLine(final @Nullable TargetDataLine captureLine) {
        if (captureLine == null) {
            return;
        }

        // stop() may throw IllegalStateException, which is ignored so that close() still runs.
        try {
            captureLine.stop();
        } catch (final IllegalStateException ignored) {
        }
        captureLine.close();
    }
}
