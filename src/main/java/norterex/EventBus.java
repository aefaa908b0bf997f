/*
 * Keeps a thread-safe map from session id to live AgentSession, and a list of AgentEvent
 * subscribers. Sessions are registered and unregistered, and each published event goes
 * synchronously to every subscriber on the publishing thread. The running processes are computed
 * again on each call by filtering the registered sessions whose transcript is active; isIdle and
 * stopAll both use that list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The agent runs of the program: the latest live session of each conversation, and the events of
 * the runs for whoever follows them.
 */
public final class EventBus implements AgentProcessService {

	/**
	 * Registering an id that is already present replaces the earlier session, so only the latest
	 * is kept.
	 */
	private final Map<String, AgentSession> sessions = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write lets subscribe, unsubscribe and publish run on different threads. Iteration
	 * goes over a snapshot, so a subscriber removed during publish still gets that event.
	 */
	private final List<Consumer<AgentEvent>> subscribers = new CopyOnWriteArrayList<>();

	@NotNull
	public Runnable subscribe(@NotNull Consumer<AgentEvent> subscriber) {
		subscribers.add(subscriber);
		// The returned Runnable unsubscribes. remove drops one occurrence, so a consumer
		// subscribed twice needs both Runnables.
		return () -> subscribers.remove(subscriber);
	}

	/**
	 * @return the live session of the conversation
	 */
	@Nullable
	public AgentSession getSession(@NotNull String sessionId) {
		return sessions.get(sessionId);
	}

	@NotNull
	public Collection<AgentSession> getSessions() {
		// A snapshot copy that later register or unregister calls do not change.
		return List.copyOf(sessions.values());
	}

	void register(@NotNull String sessionId, @NotNull AgentSession session) {
		sessions.put(sessionId, session);
	}

	void unregister(@NotNull String sessionId) {
		sessions.remove(sessionId);
	}

	void publish(@NotNull AgentEvent event) {
		for (Consumer<AgentEvent> subscriber : subscribers) {
			subscriber.accept(event);
		}
	}

	@Override
	public boolean isIdle() {
		return getRunningProcesses().isEmpty();
	}

	@Override
	public void stopAll() {
		// Iterates a fresh list, so a stop that unregisters its session does not disturb the loop.
		for (AgentSession session : getRunningProcesses()) {
			session.stop();
		}
	}

	@NotNull
	@Override
	public Collection<AgentSession> getRunningProcesses() {
		final List<AgentSession> running = new ArrayList<>();
		for (AgentSession session : sessions.values()) {
			if (session.getTranscript().isActive()) {
				running.add(session);
			}
		}
		return running;
	}
}
