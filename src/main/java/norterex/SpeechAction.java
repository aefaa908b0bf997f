/*
 * Outcomes of a left press on the microphone button, chosen by
 * SpeechInputController.resolveAction.
 */
package norterex;

enum SpeechAction {
	START,
	FINISH,
	RESET,
	IGNORE
}
