package norterex;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;

/**
 * How a token generation runs: how long it waits for the user to allow the access in the browser.
 */
public enum Mode {
  DEFAULT(Duration.ofMinutes(5));

  @NotNull final Duration timeout;

  Mode(@NotNull Duration timeout) {
    this.timeout = timeout;
  }
}
