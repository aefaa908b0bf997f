package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Binds an active agent steering endpoint.
 */
public interface SteeringBinder {

    SteeringBinder NOOP = session -> () -> {
    };

    @NotNull
    Runnable bindSteering( @NotNull AgentSession session );

}
