/*
 * Builds display strings for presets, prompts and session names through stateless static helpers.
 * presetSummary and formatSessionLabel pass reasoning effort through normalizeReasoningEffort,
 * while presetDetails shows it raw. truncatePrompt and promptTitle measure text only after
 * collapseWhitespace has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PromptFormat {
  /**
   * Custom nodes list the model first, then add effort, tier and context window only where the
   * override differs from the default, joined by " · ". Example: model override null with default
   * "m", effort "xhigh" against "medium", equal tiers, and window 200000 against null gives "m ·
   * xHigh · 200K".
   */
  static @NotNull String presetSummary(final @Nullable PromptNode node) {
    if (node != null && node.getDetails() != null) {
      if (!node.isCustom()) {
        return node.getPresetName();
      }
      final var modelSettings = node.getOverrides().getSettings();
      final var defaults = Checks.notNull(node.getDetails()).getDefaults();
      final var summary = new StringJoiner(" \u00b7 ");
      // no model is the default one
      summary.add(Objects.requireNonNullElse(modelSettings.getModel(), defaults.getModel()));
      // A null override against a non-null default counts as different and prints "<default>".
      if (!Objects.equals(modelSettings.getReasoningEffort(), defaults.getReasoningEffort())) {
        summary.add(Objects.requireNonNullElse(normalizeReasoningEffort(modelSettings.getReasoningEffort()), "<default>"));
      }
      if (!Objects.equals(modelSettings.getServiceTier(), defaults.getServiceTier())) {
        summary.add(Objects.requireNonNullElse(modelSettings.getServiceTier(), "<default>"));
      }
      if (!Objects.equals(modelSettings.getContextWindow(), defaults.getContextWindow())) {
        summary.add(formatContextWindow(modelSettings.getContextWindow()));
      }
      return summary.toString();
    }

    return "Presets";
  }

  /**
   * Lists every setting on its own line whether or not it matches the default. Tier and
   * context-window lines appear only when the details offer options. The node's details must be
   * present.
   */
  static @NotNull String presetDetails(final @NotNull PromptNode node) {
    final var details = Checks.notNull(node.getDetails());
    final var modelSettings = node.getOverrides().getSettings();
    final var result = new StringJoiner("\n");
    result.add(node.isCustom() ? "Custom configuration" : "Preset: " + node.getPresetName());
    result.add("Model: " + Objects.requireNonNullElse(modelSettings.getModel(), details.getDefaults().getModel()));
    result.add("Reasoning effort: " + Objects.requireNonNullElse(modelSettings.getReasoningEffort(), "Default"));
    if (!details.getServiceTiers().isEmpty()) {
      result.add("Service tier: " + Objects.requireNonNullElse(modelSettings.getServiceTier(), "Default"));
    }
    if (!details.getContextWindows().isEmpty()) {
      result.add("Context window: " + (modelSettings.getContextWindow() != null ? modelSettings.getContextWindow() : "Default"));
    }
    return result.toString();
  }

  /**
   * Only collapsed text longer than 80 characters is cut. For example, 100 characters become the
   * first 79 plus Ellipsis.TEXT.
   */
  static @NotNull String truncatePrompt(final @NotNull String prompt) {
    // Length is checked after collapsing, so each whitespace run counts as one character.
    final var collapsed = collapseWhitespace(prompt);
    return collapsed.length() > 80 ? collapsed.substring(0, 79) + Ellipsis.TEXT : collapsed;
  }

  /**
   * No length limit applies; an empty or all-whitespace prompt gives "(empty prompt)".
   */
  static @NotNull String promptTitle(final @NotNull String prompt) {
    final var collapsed = collapseWhitespace(prompt.strip());
    return collapsed.isBlank() ? "(empty prompt)" : collapsed;
  }

  /**
   * The parenthesis appears only if the long name or effort survives normalize, and " from" only
   * for an agent id. Example, if normalize keeps the values: description "Agent", long name "big",
   * effort "xhigh", no agent id and prompt "fix\n  bug" give "Agent (big, xHigh): fix bug".
   */
  static @NotNull String formatSessionLabel(
    final @NotNull String sessionDescription,
    final @Nullable String longName,
    final @Nullable String reasoningEffort,
    final @Nullable String agentId,
    final @NotNull String firstPrompt,
    final @Nullable String fallbackName
  ) {
    final var result = new StringBuilder(sessionDescription);
    final var parts = new ArrayList<String>(2);
    final var trimmedLongName = NullableStrings.normalize(longName);
    if (trimmedLongName != null) {
      parts.add(trimmedLongName.strip());
    }
    final var compactReasoningEffort = normalizeReasoningEffort(reasoningEffort);
    if (compactReasoningEffort != null) {
      parts.add(compactReasoningEffort);
    }
    if (!parts.isEmpty()) {
      result.append(" (");
      result.append(String.join(", ", parts));
      result.append(')');
    }
    final var trimmedAgentId = NullableStrings.normalize(agentId);
    if (trimmedAgentId != null) {
      result.append(" from ");
      result.append(trimmedAgentId.strip());
    }
    result.append(": ");
    // Only null is tested, so an empty fallback name leaves the label ending in ": ".
    result.append(fallbackName != null ? fallbackName : promptTitle(firstPrompt));
    return result.toString();
  }

  /**
   * With an empty prompt and no fallback, the label always ends with ": (empty prompt)".
   */
  static @NotNull String formatSessionLabel(final @NotNull String sessionDescription, final @Nullable ModelSettings settings) {
    return formatSessionLabel(sessionDescription, settings != null ? settings.getModel() : null, settings != null ? settings.getReasoningEffort() : null, null, "", null);
  }

  /**
   * Produces "New <description> Session". The ref takes precedence over the commit, and with
   * neither nothing follows.
   */
  static @NotNull String newSessionName(
    final @NotNull String agentDescription,
    final @Nullable CommitId currentCommit,
    final @Nullable RefId refId
  ) {
    final var result = new StringBuilder("New ");
    result.append(agentDescription);
    result.append(" Session");
    if (refId != null) {
      result.append(" on ");
      result.append(Formatter.getInstance().format(new Ref(refId.refName())));
    } else if (currentCommit != null) {
      result.append(" on commit ");
      result.append(Formatter.getInstance().format(new Ref(currentCommit.hash())));
    }

    return result.toString();
  }

  // Replaces each run of whitespace with a single space and drops leading and trailing whitespace.
  private static @NotNull String collapseWhitespace(final @NotNull String value) {
    final var builder = new StringBuilder(value.length());
    var whitespace = false;
    for (var i = 0; i < value.length(); i++) {
      final var ch = value.charAt(i);
      if (Character.isWhitespace(ch)) {
        // The flag is set only once text exists, so leading whitespace is dropped. It is flushed
        // only before a later char, so trailing whitespace is dropped too: "  a \n b  " becomes "a
        // b".
        whitespace = builder.length() > 0;
        continue;
      }
      if (whitespace) {
        builder.append(' ');
        whitespace = false;
      }
      builder.append(ch);
    }

    return builder.toString();
  }

  private static @NotNull String formatContextWindow(final @Nullable Integer value) {
    if (value == null) {
      return "default-context";
    }
    // 128000 gives "128K", 128500 gives "128,500" with Locale.ROOT grouping, and 0 gives "0K".
    return value % 1000 == 0 ? (value / 1000) + "K" : String.format(Locale.ROOT, "%,d", value);
  }

  /**
   * Only the exact lowercase "xhigh" becomes "xHigh"; "XHIGH" and any other value come back
   * stripped but otherwise unchanged.
   */
  private static @Nullable String normalizeReasoningEffort(final @Nullable String reasoningEffort) {
    final var trimmed = NullableStrings.normalize(reasoningEffort);
    if (trimmed == null) {
      return null;
    }
    return switch (trimmed.strip()) {
      case "xhigh" -> "xHigh";
      default -> trimmed.strip();
    };
  }
}
