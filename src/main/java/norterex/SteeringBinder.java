package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Binds an active agent steering endpoint.
 */
public interface SteeringBinder {

    SteeringBinder NOOP = steering -> () -> {
    };

    @NotNull
    Runnable bindSteering( @NotNull AgentSession steering );

}
