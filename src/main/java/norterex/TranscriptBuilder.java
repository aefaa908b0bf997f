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
	private final List<String> commands = new ArrayList<>();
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
			// the finished message replaces the streamed one; an error line leaves it
			if (item.getChannel() == OutputChannel.STDOUT) {
				partial.setLength(0);
			}
			messages.add(text);
		}
		final String command = CodexTranscripts.extractText(item, "commandExecution", "command");
		if (command != null) {
			commands.add(command);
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
	private String header(@NotNull TranscriptRecord record) {
		final TranscriptItemKey key = record.key();
		final StringBuilder text = new StringBuilder("## ").append(key.title() != null ? key.title() : record.agentType().getName());
		String details = record.model() == null ? "" : record.reasoningEffort() == null ? record.model() : record.model() + ", " + record.reasoningEffort();
		final String summary = commandSummary();
		details = details.isEmpty() || summary.isEmpty() ? details + summary : details + " \u00b7 " + summary;
		if (!details.isEmpty()) {
			text.append(" (").append(details).append(')');
		}
		if (record.status() == SessionRunState.RUNNING) {
			text.append(" - running");
		}
		return text.toString();
	}

	/**
	 * @return the newest commands of the run, as many as {@code ai.agent.output.commandSummaryCount}: without arguments
	 * (Git's subcommand stays), consecutive Git commands grouped ("git status/diff"), consecutive repetitions counted ("ls \u00d72")
	 */
	@NotNull
	private String commandSummary() {
		final List<String> parts = new ArrayList<>();
		String previous = "";
		int repeats = 0;
		for (String command : commands.reversed().subList(0, Math.min(commands.size(), new CommandSummaryCountProp().getValue()))) {
			final String[] words = command.strip().split("\\s+");
			final String name = words[0].substring(words[0].lastIndexOf('/') + 1);
			final String token = name.equals("git") && words.length > 1 ? "git " + words[1] : name;
			if (token.equals(previous)) {
				parts.set(parts.size() - 1, parts.getLast().replaceFirst("( \u00d7\\d+)?$", " \u00d7" + ++repeats));
			}
			else {
				repeats = 1;
				parts.add(token.startsWith("git ") && previous.startsWith("git ") ? parts.removeLast() + "/" + words[1] : token);
			}
			previous = token;
		}
		return String.join(", ", parts);
	}
}
