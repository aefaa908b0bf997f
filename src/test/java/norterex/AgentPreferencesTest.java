/*
 * Checks that an executable named codex under the user home's .local/bin is detected by the main
 * window and can be set up from the notice it raises. A timer answers every tagged message dialog
 * and logs each id in order. The logged answers let the test assert which confirmations and errors
 * appeared: a rejected argument string keeps Preferences open, the accepted values reach ai.yml,
 * and reopening Preferences from the first menu shows them again. waitFor pumps the SWT event loop
 * until a supplier yields non-null, so each step waits for shells and widgets that open
 * asynchronously.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentPreferencesTest {

	/**
	 * Arguments text the Preferences page must show for the detected Codex; the test finds the
	 * Text field by comparing against it exactly and later writes it back as the valid value.
	 */
	private static final String TEMPLATE = "-c model=${model} -c model_reasoning_effort=${reasoningEffort} -c service_tier=${serviceTier} "
	                                       + "-c model_context_window=${contextWindow} app-server --stdio";

	@TempDir
	Path folder;

	/**
	 * Ids of answered message dialogs in the order the timer met them; an id starting "sg" is
	 * followed by ": " and the dialog's first non-empty label, so the assertions check both which
	 * dialog appeared and its message.
	 */
	private final List<String> dialogs = new ArrayList<>();
	/**
	 * Label the timer presses on dialogs whose id starts "confirm"; set to "Cancel" before the
	 * reopen so the third confirmation is declined.
	 */
	private String confirmAnswer = "Apply";

	@Test
	void detectedCodexIsConfiguredOnItsPageAndAWrongValueKeepsTheDialogOpen() throws Exception {
		final Path home = folder.resolve("home");
		// Redirecting user.home puts both the detection path and the ai.yml written later inside
		// the temporary folder.
		System.setProperty("user.home", home.toString());
		final Path codex = home.resolve(".local/bin/codex");
		Files.createDirectories(codex.getParent());
		Files.copy(Path.of("stubs/codex/codex"), codex);
		// The stub is made executable after the copy, and the assertion fails the test if the file
		// system refuses.
		assertTrue(codex.toFile().setExecutable(true));
		final Display display = Display.getDefault();
		// Started before the window exists so the confirmation raised on pressing Configure is
		// answered without the test blocking.
		respondToDialogs(display);
		final NorteRex window = new NorteRex(display, TestRepositories.init(folder.resolve("repo")));
		window.getShell().open();

		// The notice is picked by the data object its shell carries, not by its title.
		final Shell notice = waitFor(display, () -> find(Arrays.asList(window.getShell().getShells()), shell -> shell.getData() == NotificationKind.AGENT_DETECTED));
		assertTrue(texts(notice, StyledText.class).getFirst().startsWith("Codex was found at " + codex + "."));
		press(notice, "Configure");
		final Shell preferences = waitFor(display, () -> find(Arrays.asList(window.getShell().getShells()), shell -> shell.getText().equals("Preferences")));
		final Text arguments = waitFor(display, () -> find(controls(preferences, Text.class), text -> text.getText().equals(TEMPLATE)));
		// By now exactly one dialog was answered: the confirmation raised on the way to the page,
		// answered "Apply".
		assertEquals(List.of("confirmApplySettings"), dialogs);
		assertTrue(texts(preferences, Text.class).contains(codex.toString()));

		// This value is refused; the timer logs the error dialog's id together with its message,
		// as the next assertion expects.
		arguments.setText("--yolo app-server --stdio");
		press(preferences, "OK");
		assertEquals(List.of("confirmApplySettings", "sgAiCodexCliSandboxingArguments: Arguments must not contain Codex sandboxing or approval settings."),
		             dialogs);
		// After the error, Preferences stays open so the value can be corrected and OK pressed
		// again.
		assertFalse(preferences.isDisposed());
		arguments.setText(TEMPLATE);
		press(preferences, "OK");
		assertTrue(preferences.isDisposed());

		final String yaml = Files.readString(home.resolve(".norterex/ai.yml"));
		assertTrue(yaml.contains("executable: " + codex), yaml);
		assertTrue(yaml.contains("dismissed:"), yaml);

		// From here confirmations are declined, so the reopened page must still show the values
		// stored before.
		confirmAnswer = "Cancel";
		final MenuItem preferencesItem = Arrays.stream(window.getShell().getMenuBar().getItem(0).getMenu().getItems())
				.filter(item -> item.getText().equals("&Preferences...")).findFirst().orElseThrow();
		preferencesItem.notifyListeners(SWT.Selection, new Event());
		final Shell reopened = waitFor(display, () -> find(Arrays.asList(window.getShell().getShells()), shell -> shell.getText().equals("Preferences")));
		// A boolean wait expressed as a supplier: null until the timer has answered the third
		// dialog, the confirmation raised on reopening.
		waitFor(display, () -> dialogs.size() == 3 ? true : null);
		assertTrue(texts(reopened, Text.class).containsAll(List.of(codex.toString(), TEMPLATE)));
		window.getShell().close();
	}

	/**
	 * Runs on the UI thread every 50 ms and reschedules itself at the end of each run, so it keeps
	 * answering dialogs for as long as the display runs timers.
	 */
	private void respondToDialogs(Display display) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : display.getShells()) {
					// Only shells holding a String under MessageDialogs.DIALOG_ID count as
					// dialogs; disposed ones are skipped because SWT throws on reading a disposed
					// widget.
					if (!dialog.isDisposed() && dialog.getData(MessageDialogs.DIALOG_ID) instanceof String id) {
						final List<String> labels = texts(dialog, Label.class).stream().filter(text -> !text.isEmpty()).toList();
						dialogs.add(id + (id.startsWith("sg") ? ": " + labels.getFirst() : ""));
						// Confirmations get confirmAnswer and every other dialog gets "OK".
						press(dialog, id.startsWith("confirm") ? confirmAnswer : "OK");
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Returns the first non-null value of condition, dispatching one pending event per check or
	 * sleeping when none is queued; fails with "timed out" once 20 seconds have passed.
	 */
	private static <T> T waitFor(Display display, Supplier<T> condition) {
		final long deadline = System.currentTimeMillis() + 20_000;
		T value;
		while ((value = condition.get()) == null) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return value;
	}

	/**
	 * Yields null rather than throwing when nothing matches, which is what lets waitFor keep
	 * polling.
	 */
	private static <T> T find(List<T> items, Predicate<T> predicate) {
		return items.stream().filter(predicate).findFirst().orElse(null);
	}

	/**
	 * Clicks by sending Selection to the first button anywhere in the shell whose text equals
	 * label; a missing button ends in a NullPointerException.
	 */
	private static void press(Shell shell, String label) {
		final Button button = find(controls(shell, Button.class), b -> b.getText().equals(label));
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first over all descendants in child order; a Composite that matches is both added and
	 * searched, so parents come before their children.
	 */
	private static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(controls(composite, type));
			}
		}
		return found;
	}

	/**
	 * Any control that is neither Text nor StyledText is cast to Label, so only these three types
	 * may be passed.
	 */
	private static List<String> texts(Composite parent, Class<? extends Control> type) {
		return controls(parent, type).stream().map(control -> control instanceof Text text ? text.getText()
		                                                      : control instanceof StyledText styled ? styled.getText()
		                                                      : ((Label)control).getText()).toList();
	}
}
