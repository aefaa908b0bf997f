package norterex;

/**
 * Ends the program.
 */
public interface QuitHandler {

	void quit();
}
