package com.syntevo.q.core.prop;

/**
 * A String property whose key and default come from the {@link QPropDescS} on the subclass's
 * {@code extends} clause.
 */
public abstract class StringProperty {

	public String getValue() {
		final QPropDescS desc = SystemValue.descriptor(this, QPropDescS.class);
		final String text = SystemValue.lookup(desc.key(), desc.alternates());
		return text == null ? desc.def() : text;
	}
}
