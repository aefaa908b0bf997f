/*
 * Lists three sandbox profiles. Each carries the name stored in config, a description, and two
 * flags for whether writes are restricted and whether network is allowed. fromName maps a stored
 * name back to its constant, and getName supplies the string that CodexAgent persists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum SandboxMode {
	/**
	 * This is the only profile that does not restrict writes.
	 */
	NO_SANDBOX("no-sandbox", "No restrictions (approval_policy=on-request, approvals_reviewer=auto_review)", false, true),
	WRITE_RESTRICTED("profile-write-restricted", "Write access restricted to workspace", true, true),
	WRITE_RESTRICTED_NO_NETWORK("profile-write-restricted-no-network", "Write access restricted to workspace, network basically disabled", true, false);


	private final String sandboxName;
	private final String description;
	private final boolean writeRestricted;
	private final boolean networkEnabled;
	@NotNull
	static SandboxMode fromName(@Nullable String name) {
		for (SandboxMode mode : values()) {
			// Matching is exact and case-sensitive; a null name never equals a constant's name and
			// falls through.
			if (mode.sandboxName.equals(name)) {
				return mode;
			}
		}
		// Unknown or absent names default to the one profile that both restricts writes and
		// disables network.
		return WRITE_RESTRICTED_NO_NETWORK;
	}

	SandboxMode(@NotNull String sandboxName, @NotNull String description, boolean writeRestricted, boolean networkEnabled) {
		this.sandboxName = sandboxName;
		this.description = description;
		this.writeRestricted = writeRestricted;
		this.networkEnabled = networkEnabled;
	}

	@NotNull
	String getName() {
		return this.sandboxName;
	}

	@NotNull
	String getDescription() {
		return this.description;
	}

	boolean restrictsWrites() {
		return this.writeRestricted;
	}

	boolean allowsNetwork() {
		return this.networkEnabled;
	}
}
