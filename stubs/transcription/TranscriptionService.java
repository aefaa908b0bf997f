// Stand-in for a speech-to-text service: an HTTP server on 127.0.0.1 that takes a WAV recording
// posted to /transcribe and answers with text computed from the audio: its length in seconds and
// its loudness (the RMS level in percent of full scale). Silence is answered with an empty text.
// Start: java stubs/transcription/TranscriptionService.java [port]   (prints its address)
package transcription;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.sun.net.httpserver.HttpServer;

public final class TranscriptionService {

	public static HttpServer start(int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/transcribe", exchange -> {
			byte[] answer;
			int status = 200;
			try {
				answer = describe(exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
			}
			catch (Exception e) {
				status = 400;
				answer = ("no WAV audio: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String describe(byte[] wav) throws Exception {
		try (AudioInputStream input = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav))) {
			final AudioFormat format = input.getFormat();
			if (format.getSampleSizeInBits() != 16 || format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.isBigEndian()) {
				throw new IOException("only 16-bit signed little-endian PCM is understood");
			}
			final byte[] pcm = input.readAllBytes();
			double sum = 0;
			final int samples = pcm.length / 2;
			for (int i = 0; i < samples; i++) {
				final int sample = pcm[2 * i + 1] << 8 | pcm[2 * i] & 0xff;
				sum += (double) sample * sample;
			}
			final double level = samples == 0 ? 0 : Math.sqrt(sum / samples) / 32768 * 100;
			final double seconds = pcm.length / (double) format.getFrameSize() / format.getFrameRate();
			return level < 1 ? "" : String.format(Locale.ROOT, "heard %.1f seconds of speech at %d%% loudness", seconds, Math.round(level));
		}
	}

	public static void main(String[] args) throws IOException {
		final HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/transcribe");
	}
}
