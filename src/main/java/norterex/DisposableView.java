package norterex;

/**
 * A view whose widgets may be disposed.
 */
public interface DisposableView {
	boolean isDisposed();
}
