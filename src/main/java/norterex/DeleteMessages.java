/*
 * Builds the text for the Agent deletion dialogs. Wording is singular only when the count is
 * exactly 1, so 0 and higher counts read as plural. joinItems writes lists as English: one item
 * alone, two joined with "and", three or more separated by commas with ", and" before the last.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the strings shown on the Agent deletion dialogs: the confirmation prompt, the
 * description of what will be wiped, and the blocked reasons.
 */
final class DeleteMessages {

  @NotNull
  public static String deleteNoteTitle(int selectionCount) {
    return selectionCount == 1 ? "Delete Git Note" : "Delete Git Notes";
  }

  @NotNull
  public static String deleteDescription(int selectionCount, boolean hasNotes, boolean hasWorktree) {
    List<String> scopeItems = new ArrayList<>();
    if (hasNotes) {
      scopeItems.add(selectionCount == 1 ? "the Git Note" : "the Git Notes");
    }
    scopeItems.add("settings area");
    scopeItems.add("session information");
    if (hasWorktree) {
      scopeItems.add("the worktree");
    }

    return "This will delete the stored Agent session data for "
        + (selectionCount == 1 ? "this session" : "these sessions")
        + ", including " + joinItems(scopeItems) + ". This operation can't be undone.";
  }

  @NotNull
  public static String deleteDescriptionWithNote(int selectionCount, boolean deleteNoteSelected, boolean hasWorktree) {
    List<String> scopeItems = new ArrayList<>();
    scopeItems.add("settings area");
    scopeItems.add("session information");
    if (hasWorktree) {
      scopeItems.add("the worktree");
    }

    StringBuilder message = new StringBuilder();
    message.append("This will delete the stored Agent session data for ");
    message.append(selectionCount == 1 ? "this session" : "these sessions");
    message.append(", including ");
    message.append(joinItems(scopeItems));
    if (deleteNoteSelected) {
      message.append(". If selected below, ");
      message.append(selectionCount == 1 ? "the Git Note" : "the Git Notes");
      message.append(" will also be deleted");
    }
    message.append(". This operation can't be undone.");

    return message.toString();
  }

  @NotNull
  public static String runningDeleteBlocked() {
    return "Deleting the selected Agent session is not possible while the Agent is running.";
  }

  @NotNull
  public static String stopAgentHint() {
    return "Stop the Agent first, then try deleting the session again.";
  }

  @NotNull
  public static String deleteConfirmation(int selectionCount) {
    return selectionCount == 1 ? "Do you want to delete the selected Agent session?" : "Do you want to delete the selected Agent sessions?";
  }

  @NotNull
  private static String joinItems(@NotNull List<String> items) {
    // An empty list reaches the loop and yields an empty string; both callers in this class always
    // pass at least two items.
    if (items.size() == 1) {
      return items.getFirst();
    } else if (items.size() == 2) {
      return items.getFirst() + " and " + items.get(1);
    } else {
      StringBuilder joined = new StringBuilder();

      for (int i = 0; i < items.size(); ++i) {
        if (i > 0) {
          joined.append(i == items.size() - 1 ? ", and " : ", ");
        }

        joined.append(items.get(i));
      }

      return joined.toString();
    }
  }
}
