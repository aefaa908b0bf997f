package norterex;

/**
 * What a {@link ConfirmDialog} does with the option the user chose.
 */
public abstract class ConfirmableAction {

	public static final int CONFIRM = 0;
	public static final int CANCEL = 1;

	public void handleOption(int option) {
		if (option == CONFIRM) {
			onConfirm();
		}
	}

	protected abstract void onConfirm();
}
