package com.syntevo.q.core.prop;

/**
 * An int property whose key, default and range come from the {@link QPropDescI} on the subclass's
 * {@code extends} clause; values beyond the range are clamped.
 */
public abstract class IntProperty {

	public int getValue() {
		final QPropDescI desc = SystemValue.descriptor(this, QPropDescI.class);
		final String text = SystemValue.lookup(desc.key(), desc.alternates());
		int value = desc.def();
		if (text != null) {
			try {
				value = Integer.parseInt(text);
			}
			catch (NumberFormatException ignored) {
			}
		}
		return Math.clamp(value, desc.min(), desc.max());
	}
}
