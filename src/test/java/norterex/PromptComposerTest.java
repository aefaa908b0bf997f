/*
 * Tests three parts of the agent UI inside a shell that is created before each test and disposed
 * after it. The first test checks that the prompt editor submits on Ctrl+Enter. The second checks
 * that radio choice items in the menu wrapper report only the item being selected. The third
 * checks that the model settings dialog writes its combo values into a composer session's
 * overrides. Events are sent straight to widget listeners, and waits are used only where the
 * session opens asynchronously.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PromptComposerTest {

	@TempDir
	Path folder;
	private Shell shell;

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void promptEditorSubmitsOnCtrlEnterAndAppendsInsertedTextAsParagraph() {
		final List<String> submitted = new ArrayList<>();
		// A one-element array lets the submit callback reach the editor that the callback is
		// passed into.
		final PromptEditor[] editor = new PromptEditor[1];
		editor[0] = new PromptEditor(shell, () -> {}, () -> {}, () -> submitted.add(editor[0].getText()));
		editor[0].setText("Explain the diff");
		editor[0].focusEnd();
		// With text already present, inserted text goes after a blank line as a new paragraph.
		editor[0].insertText("in short");
		assertEquals("Explain the diff\n\nin short", editor[0].getText());

		final Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.doit = true;
		// Without a modifier the key is left alone (doit stays true) and nothing is submitted.
		editor[0].getControl().notifyListeners(ST.VerifyKey, enter);
		assertTrue(enter.doit);
		assertTrue(submitted.isEmpty());

		// MOD1 is Ctrl on most platforms and Command on macOS; with it the key is consumed and the
		// text is submitted once.
		enter.stateMask = SWT.MOD1;
		editor[0].getControl().notifyListeners(ST.VerifyKey, enter);
		assertFalse(enter.doit);
		assertEquals(List.of("Explain the diff\n\nin short"), submitted);
	}

	@Test
	void choiceItemIsARadioItemCheckedForTheCurrentValue() {
		final List<Object> chosen = new ArrayList<>();
		final org.eclipse.swt.widgets.Menu swtMenu = new org.eclipse.swt.widgets.Menu(shell);
		final Menu menu = new Menu(swtMenu);
		final Menu models = menu.createSubmenu("Model");
		for (String model : List.of("gpt-5", "gpt-5-mini")) {
			// Arguments are label, value, current value and callback, so only the item whose value
			// equals the current value starts checked.
			models.addAction(new ChoiceMenuItem(model, model, "gpt-5-mini", chosen::add));
		}
		menu.addSubmenu(models);

		final MenuItem[] items = swtMenu.getItem(0).getMenu().getItems();
		assertEquals("Model", swtMenu.getItem(0).getText());
		assertTrue((items[0].getStyle() & SWT.RADIO) != 0);
		assertFalse(items[0].getSelection());
		assertTrue(items[1].getSelection());

		// Unchecking a radio item also fires Selection, but the callback runs only for the item
		// that becomes selected.
		items[1].setSelection(false);
		items[1].notifyListeners(SWT.Selection, new Event());
		assertTrue(chosen.isEmpty());
		items[0].setSelection(true);
		items[0].notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("gpt-5"), chosen);
	}

	@Test
	void modelSettingsDialogOkStoresTheSettingsOfTheComposer() throws Exception {
		final DummyAgentBackend dummy = DummyAgentBackend.INSTANCE;
		// The detector is built from the dummy backend and an ai.yml config under the temp folder.
		final AgentBackendDetector configs = new AgentBackendDetector(AgentRegistry.convert(dummy), dummy, ConfigNode.load(folder.resolve("ai.yml")), folder);
		final AgentContext context = new AgentContext(Checks::assertUiThread, Display.getDefault()::asyncExec, new DummyHost(), configs, new EventBus(), Clock.systemUTC(), () -> false, null);
		final AgentConversationManager manager = new AgentConversationManager(context);
		final Path repository = TestRepositories.init(folder.resolve("repo")).toPath();
		final SessionState composer = manager.openAgent(new SessionKey(repository, repository), dummy);
		// The session opens asynchronously and is ready once its node reaches COMPOSE mode.
		TestDisplay.waitFor(() -> composer.getNode().getMode() == LoadKind.COMPOSE);
		shell.open();

		ModelSettingsDialog.open(manager, composer, new ParentWindow(shell), () -> true);
		Shell dialog = null;
		// Finds the dialog among all open shells by its title; if several match, the last one
		// wins.
		for (Shell open : Display.getDefault().getShells()) {
			dialog = "Model Settings".equals(open.getText()) ? open : dialog;
		}
		final List<Combo> combos = new ArrayList<>();
		Button ok = null;
		// The combos sit inside a composite child of the dialog, while the OK button is a direct
		// child.
		for (Control control : Checks.notNull(dialog).getChildren()) {
			if (control instanceof org.eclipse.swt.widgets.Composite content) {
				for (Control field : content.getChildren()) {
					if (field instanceof Combo combo) {
						combos.add(combo);
					}
				}
			}
			if (control instanceof Button button && "OK".equals(button.getText())) {
				ok = button;
			}
		}
		// The first combo is the model and the second is the reasoning effort.
		combos.get(0).setText("dummy-large");
		combos.get(1).setText("high");
		Checks.notNull(ok).notifyListeners(SWT.Selection, new Event());

		// OK closes the dialog before the stored settings are read.
		assertTrue(dialog.isDisposed());
		final ModelSettings settings = composer.getNode().getOverrides().getSettings();
		assertEquals("dummy-large", settings.getModel());
		assertEquals("high", settings.getReasoningEffort());
		// Closes the manager, since the session it opened would otherwise outlive the test.
		manager.close();
	}
}
