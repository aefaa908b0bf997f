/*
 * Declares a string setting, applied without restart, for the speech-to-text service address; its
 * description says blank disables speech input.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescS;
import com.syntevo.q.core.prop.StringProperty;

class TranscriptionServiceProp extends @QPropDescS(
	key = "ai.agent.speech.transcriptionUrl",
	needsRestart = false,
	desc = "The address of the speech-to-text service that transcribes recorded prompts: NorteRex posts the recording " +
		"as WAV and inserts the text of the answer. Leave blank to disable speech input."
) StringProperty {
}
