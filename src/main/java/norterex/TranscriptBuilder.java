package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts a run into text entries: a header from its record, then the text of each line its backend
 * reads as a message (other lines and stderr noise are left out), and the message being streamed.
 */
public final class TranscriptBuilder {

	@NotNull
	private final String sessionId;
	@NotNull
	private final TranscriptOptions options;
	private final List<String> messages = new ArrayList<>();
	private final StringBuilder partial = new StringBuilder();
	@Nullable
	private TranscriptRecord record;
	private boolean header;

	public TranscriptBuilder(@NotNull String sessionId, @NotNull TranscriptOptions options) {
		this.sessionId = sessionId;
		this.options = options;
	}

	public void addRecord(@NotNull TranscriptRecord record, boolean header) {
		this.record = record;
		this.header = header;
	}

	public void replaceRecord(@NotNull TranscriptRecord record) {
		this.record = record;
	}

	/**
	 * @param owner the conversation the line belongs to; lines of another one are left out
	 */
	public void addItem(@Nullable Object owner, @NotNull TranscriptItem item) {
		final TranscriptRecord current = Checks.notNull(record);
		if (owner != current.owner()) {
			return;
		}
		final ConversionResult conversion = current.conversion();
		final String delta = conversion.extractDelta(item);
		if (delta != null) {
			partial.append(delta);
			return;
		}
		final String text = item.getChannel() == OutputChannel.STDERR
				? (conversion.isStderrNoise(item) ? null : item.getText())
				: conversion.extractText(item);
		if (text != null && !text.isBlank()) {
			partial.setLength(0);
			messages.add(text);
		}
	}

	@NotNull
	public List<String> getEntries() {
		final List<String> entries = new ArrayList<>();
		if (record != null && options.header() && header) {
			entries.add(header(record));
		}
		entries.addAll(messages);
		if (!partial.toString().isBlank()) {
			entries.add(partial.toString());
		}
		if (record != null && record.errorMessage() != null) {
			entries.add("Error: " + record.errorMessage());
		}
		return entries;
	}

	@NotNull
	public String getSessionId() {
		return sessionId;
	}

	@NotNull
	private static String header(@NotNull TranscriptRecord record) {
		final TranscriptItemKey key = record.key();
		final StringBuilder text = new StringBuilder("## ").append(key.title() != null ? key.title() : record.agentType().getName());
		if (record.model() != null) {
			text.append(" (").append(record.model());
			if (record.reasoningEffort() != null) {
				text.append(", ").append(record.reasoningEffort());
			}
			text.append(')');
		}
		if (record.status() == SessionRunState.RUNNING) {
			text.append(" - running");
		}
		return text.toString();
	}
}
