package norterex;

/**
 * Combines the host-side interfaces that Agent sessions use into a single interface.
 */
public interface AgentHost extends AgentStore, AgentRegistry, AgentStorage, ResultConverter, AgentRunner {
}
