// Stand-in for a microphone: a Java Sound MixerProvider with one mixer whose TargetDataLine plays
// the WAV file named by the system property stubs.microphone.wav, in real time, then silence.
// Without that property it offers no mixer. It is on the class path of the tests (and of a run
// started with NORTEREX_STUBS=1, see README).
package microphone;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMicrophoneProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("WAV microphone", "stubs", "Plays a WAV file as microphone input", "1") {
	};

	@Override
	public Mixer.Info[] getMixerInfo() {
		return System.getProperty("stubs.microphone.wav") == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException("unknown mixer " + info);
		}
		final File wav = new File(System.getProperty("stubs.microphone.wav"));
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, (proxy, method, args) -> switch (method.getName()) {
			case "getMixerInfo" -> INFO;
			case "getTargetLineInfo" -> new Line.Info[] {new DataLine.Info(TargetDataLine.class, format(wav))};
			case "getSourceLineInfo" -> new Line.Info[0];
			case "isLineSupported" -> args[0] instanceof DataLine.Info lineInfo && lineInfo.getLineClass() == TargetDataLine.class
					&& lineInfo.isFormatSupported(format(wav));
			case "getLine" -> line(wav);
			case "getMaxLines" -> 1;
			case "getSourceLines", "getTargetLines" -> new Line[0];
			case "hashCode" -> System.identityHashCode(proxy);
			case "equals" -> proxy == args[0];
			case "toString" -> "WAV microphone " + wav;
			default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	private static AudioFormat format(File wav) throws Exception {
		try (AudioInputStream input = AudioSystem.getAudioInputStream(wav)) {
			return input.getFormat();
		}
	}

	private static TargetDataLine line(File wav) throws Exception {
		final AudioFormat format = format(wav);
		final byte[] pcm;
		try (AudioInputStream input = AudioSystem.getAudioInputStream(wav)) {
			pcm = input.readAllBytes();
		}
		final int[] position = {0};
		final boolean[] open = {false};
		final int bytesPerSecond = Math.round(format.getFrameRate() * format.getFrameSize());
		return (TargetDataLine) Proxy.newProxyInstance(TargetDataLine.class.getClassLoader(), new Class<?>[] {TargetDataLine.class}, (proxy, method, args) -> switch (method.getName()) {
			case "open" -> {
				if (args != null && !format.matches((AudioFormat) args[0])) {
					throw new IllegalArgumentException("unsupported format " + args[0]);
				}
				open[0] = true;
				yield null;
			}
			// stop also marks the line closed, unlike Java Sound, where stop halts capture but
			// leaves the line open until close.
			case "close", "stop" -> {
				open[0] = false;
				yield null;
			}
			case "isOpen", "isRunning", "isActive" -> open[0];
			case "getFormat" -> format;
			case "getLineInfo" -> new DataLine.Info(TargetDataLine.class, format);
			case "getBufferSize" -> bytesPerSecond;
			case "read" -> {
				final byte[] buffer = (byte[]) args[0];
				final int offset = (Integer) args[1];
				final int length = (Integer) args[2] / format.getFrameSize() * format.getFrameSize();
				if (!open[0]) {
					yield 0;
				}
				Thread.sleep(1000L * length / bytesPerSecond);
				final int copied = Math.max(0, Math.min(length, pcm.length - position[0]));
				System.arraycopy(pcm, position[0], buffer, offset, copied);
				java.util.Arrays.fill(buffer, offset + copied, offset + length, (byte) 0);
				position[0] += copied;
				yield length;
			}
			case "hashCode" -> System.identityHashCode(proxy);
			case "equals" -> proxy == args[0];
			case "toString" -> "WAV microphone line " + wav;
			// start, flush and drain fall through here and do nothing, and available gives 0,
			// whereas a Java Sound line's available reports the bytes ready to read.
			default -> method.getReturnType() == int.class ? 0 : method.getReturnType() == long.class ? 0L
					: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}
}
