/*
 * The platforms told apart; UNSUPPORTED covers every other os.name value.
 */
package norterex;

public enum OperatingSystem {
	WINDOWS, MAC, LINUX, UNSUPPORTED
}
