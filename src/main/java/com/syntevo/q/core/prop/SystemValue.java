package com.syntevo.q.core.prop;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up a property's value: the Java system property named by its key, else the first one
 * named in its comma-separated alternates.
 */
final class SystemValue {

	private SystemValue() {
	}

	@NotNull
	static <A extends Annotation> A descriptor(@NotNull Object property, @NotNull Class<A> type) {
		final A desc = property.getClass().getAnnotatedSuperclass().getAnnotation(type);
		if (desc == null) {
			throw new IllegalStateException(property.getClass().getName() + " has no @" + type.getSimpleName() + " on its extends clause");
		}
		return desc;
	}

	@Nullable
	static String lookup(@NotNull String key, @NotNull String alternates) {
		final String value = System.getProperty(key);
		if (value != null) {
			return value.trim();
		}
		for (String alternate : alternates.split(",")) {
			final String alternateValue = alternate.isBlank() ? null : System.getProperty(alternate.trim());
			if (alternateValue != null) {
				return alternateValue.trim();
			}
		}
		return null;
	}
}
