package norterex;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

import lombok.Value;

/**
 * An opened microphone line and the format it records in.
 */
@Value
class MicrophoneLine {
	TargetDataLine line;
	AudioFormat format;
}
