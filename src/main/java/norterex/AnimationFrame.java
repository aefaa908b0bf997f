package norterex;

/**
 * One frame that an {@link ImageAnimator} hands to its consumer.
 */
public interface AnimationFrame {
}
