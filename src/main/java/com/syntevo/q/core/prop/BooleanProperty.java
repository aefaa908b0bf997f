package com.syntevo.q.core.prop;

/**
 * A boolean property whose key and default come from the {@link QPropDescB} on the subclass's
 * {@code extends} clause.
 */
public abstract class BooleanProperty {

	public boolean getValue() {
		final QPropDescB desc = SystemValue.descriptor(this, QPropDescB.class);
		final String text = SystemValue.lookup(desc.key(), desc.alternates());
		return text == null || text.isEmpty() ? desc.def() : Boolean.parseBoolean(text);
	}
}
