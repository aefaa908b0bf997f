package norterex;

/**
 * What a change of a conversation state asks to be done besides showing it.
 */
public sealed interface InputEffect permits DispatchEvent, ClearEffect, StartCommand, PromptEffect, SteerRequest {
}
