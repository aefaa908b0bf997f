/*
 * Stages of speech input: idle, waiting for capture to start, recording, and transcribing.
 */
package norterex;

enum SpeechState {
	IDLE,
	STARTING,
	RECORDING,
	TRANSCRIBING
}
