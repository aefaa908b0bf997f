package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A side of a two-way diff: LEFT is the old text, RIGHT the new one.
 */
enum Side {
	LEFT,
	RIGHT;

	boolean isLeft() {
		return this == LEFT;
	}

	boolean isRight() {
		return this == RIGHT;
	}

	@NotNull
	Side opposite() {
		return this == LEFT ? RIGHT : LEFT;
	}

	@NotNull
	static Side of(boolean left) {
		return left ? LEFT : RIGHT;
	}
}
