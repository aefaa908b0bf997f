/*
 * Exercises the session list widgets and the conversation chooser popup in real SWT shells,
 * sending synthetic selection, key, mouse and menu events with notifyListeners and reading back
 * table rows. The first test feeds AgentSessionItems into an AgentProcessModel and checks which
 * row stays selected across refreshes and which SelectionReason each change reports. The second
 * checks the popup's row limit, text truncation, bullet marking and choice by keys and mouse. The
 * third drives the list's context-menu options and its timed refresh from a Provider. System
 * properties set by the static block and by the tests tune the sizes and limits the widgets read.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentListsTest {

	static {
		// Set in the static initializer so it is in place before any widget in this class is
		// built.
		System.setProperty("standard.branches.icons.minHeight", "30");
	}

	@TempDir
	Path folder;

	private final Display display = Display.getDefault();

	@Test
	void sessionListKeepsTheSelectionOnRefreshAndTellsWhyItChanged() {
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final AgentProcessModel model = new AgentProcessModel();
		final SessionListPanel panel = new SessionListPanel(context(), model, shell);
		final List<SelectionReason> reasons = new ArrayList<>();
		panel.addSelectionListener(reasons::add);
		shell.setSize(400, 300);
		shell.open();
		// One row each for running, waiting and stored; the column 1 texts asserted below follow
		// from these run states and flags.
		final AgentSessionItem running = item("a", 5, SessionRunState.RUNNING, false, false);
		final AgentSessionItem waiting = item("b", 7, SessionRunState.FINISHED, true, false);
		final AgentSessionItem stored = item("c", 9, SessionRunState.FINISHED, false, true);
		// Starting a process adds the Draft row that leads the table and is selected
		// programmatically, the first reported reason.
		model.startProcess(DummyAgentBackend.INSTANCE, List.of("java"), null);
		model.setInputItems(List.of(running, waiting, stored));
		panel.refresh();
		// The table is the second child of the panel's composite.
		final Table table = (Table)((org.eclipse.swt.widgets.Composite)panel.getControl()).getChildren()[1];
		assertEquals(List.of("Draft", "Running", "Waiting", "Stored"), List.of(table.getItem(0).getText(1), table.getItem(1).getText(1),
		                                                                      table.getItem(2).getText(1), table.getItem(3).getText(1)));
		// Rows must be at least as tall as the status icon at the table's scale plus two pixels.
		assertTrue(table.getItemHeight() >= AgentStatusIcon.heightFor(FontMetrics.getScaleFactor(table)) + 2);
		assertEquals(List.of(DraftSessionItem.KEY), panel.getSelectedKeys());

		// Dropping the pending process removes the Draft row, so after the refresh the rows are a,
		// b, c and the selection changes programmatically a second time.
		model.cancelPending();
		model.setInputItems(List.of(running, waiting, stored));
		panel.refresh();
		// setSelection fires no event of its own, so the Selection event is sent by hand to reach
		// the panel as a user choice.
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("b"), model.getSelectedSessionIds());
		// Worked example: d is inserted first and b returns with a new time, so b moves to index 2
		// and stays selected by its id, with no new reason reported.
		model.setInputItems(List.of(item("d", 11, SessionRunState.RUNNING, false, false), running,
		                            item("b", 8, SessionRunState.FINISHED, true, false), stored));
		panel.refresh();
		assertEquals(List.of("b"), panel.getSelectedSessionIds());
		assertEquals(2, table.getSelectionIndex());

		// With b gone the selection moves to c, reported as the fourth reason, a programmatic one.
		model.setInputItems(List.of(running, stored));
		panel.refresh();
		assertEquals(List.of("c"), panel.getSelectedSessionIds());
		assertEquals(List.of(SelectionReason.PROGRAMMATIC, SelectionReason.PROGRAMMATIC, SelectionReason.USER_SELECTION,
		                     SelectionReason.PROGRAMMATIC), reasons);
		shell.dispose();
	}

	@Test
	void chooserPopupShowsAtMostTheRowLimitWithMoreAndIsDrivenByKeysAndMouse() {
		// The popup may show four rows, and prompt text is cut at six characters; the length limit
		// is cleared once the rows have been read.
		System.setProperty("ai.agent.compact.maxEntryCount", "4");
		System.setProperty("ai.agent.output.compact.promptMaxLength", "6");
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final Button button = new Button(shell, SWT.PUSH);
		shell.setBounds(100, 100, 300, 60);
		shell.open();
		final List<Conversation> conversations = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Six conversations: c0 has no text, c1 a first line longer than six characters, c2 to
			// c5 a short first line followed by more lines; only c2 passes true as the last
			// argument.
			conversations.add(new Conversation("c" + i, i == 0 ? null : "task " + i + (i == 1 ? " and more\nlines" : "\n---\nbranch b"), DummyAgentBackend.INSTANCE, i == 2));
		}
		final List<Object> chosen = new ArrayList<>();
		// Action behind the trailing More... row; it records "more" when run.
		final ButtonAction more = new ButtonAction("More") {
			@Override
			protected void execute() {
				chosen.add("more");
			}
		};
		final AppServices services = new AppServices(new DummyHost());
		new AgentConversationPopup(button, services, services.agents(), chosen::add, () -> chosen.add("closed"))
				.show(conversations, conversations.get(1), more);
		// Worked example: c1's first line "task 1 and more" is cut to its first six characters
		// "task 1" plus an ellipsis, "task 2" fits exactly and gets none, c2 carries the bullet,
		// and the list stops at four rows with More... last.
		Table table = popupTable();
		assertEquals(List.of("New Dummy AI conversation", "task 1...", "\u2022 task 2", "More..."),
		             java.util.Arrays.stream(table.getItems()).map(TableItem::getText).toList());
		System.clearProperty("ai.agent.output.compact.promptMaxLength");
		// The current conversation passed to show, c1, is preselected at index 1.
		assertEquals(1, table.getSelectionIndex());
		final Rectangle popup = table.getShell().getBounds();
		// The popup's bottom-right pixel must lie inside the primary monitor's client area.
		assertTrue(display.getPrimaryMonitor().getClientArea().contains(popup.x + popup.width - 1, popup.y + popup.height - 1));
		// Down and then End land on More..., and Enter closes the popup before running the action,
		// hence "closed" ahead of "more".
		key(table, SWT.ARROW_DOWN);
		key(table, SWT.END);
		key(table, SWT.CR);
		assertEquals(List.of("closed", "more"), chosen);

		// No current conversation this time, and the close callback does nothing.
		new AgentConversationPopup(button, services, services.agents(), chosen::add, () -> {})
				.show(conversations, null, more);
		table = popupTable();
		// Clicks just inside the left edge and at the vertical middle of row 2; a MouseUp with
		// button 1 picks that row's conversation, c2, and disposes the popup.
		final Rectangle row = table.getItem(2).getBounds();
		final Event click = new Event();
		click.button = 1;
		click.x = row.x + 2;
		click.y = row.y + row.height / 2;
		table.notifyListeners(SWT.MouseUp, click);
		assertEquals(conversations.get(2), chosen.getLast());
		assertTrue(table.isDisposed());
		shell.dispose();
	}

	@Test
	void sessionListOptionsAndTimedRefreshChangeTheRows() {
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final List<SessionItem> rows = new ArrayList<>(List.of(item("a", 5, SessionRunState.RUNNING, false, false),
		                                                       item("c", 9, SessionRunState.FINISHED, false, true)));
		// The provider returns a fresh copy of rows on each call, so later edits to rows reach the
		// list only when it asks again.
		final SessionList panel = new SessionList(context(), new AgentProcessModel(), shell, new Provider() {
			@Override
			public MenuPopulator getFooter() {
				return null;
			}

			@Override
			public List<SessionItem> getItems() {
				return List.copyOf(rows);
			}
		});
		shell.open();
		final Table table = (Table)((org.eclipse.swt.widgets.Composite)panel.getControl()).getChildren()[1];
		assertEquals(2, table.getItemCount());
		// Only Current Session narrows the list to one row, and a second toggle restores both.
		menu(table, "Only Current Session");
		assertEquals(1, table.getItemCount());
		menu(table, "Only Current Session");
		assertEquals(2, table.getItemCount());
		// Stored sessions start out shown, so this toggle hides c and leaves only session a.
		menu(table, "Show Stored Sessions");
		assertEquals(List.of("session a"), java.util.Arrays.stream(table.getItems()).map(row -> row.getText(0)).toList());
		// No refresh call follows; the list's own timer must pick up d, and waitFor polls until it
		// does.
		rows.add(item("d", 11, SessionRunState.RUNNING, false, false));
		TestDisplay.waitFor(() -> table.getItemCount() == 2);
		rows.removeIf(row -> !((AgentSessionItem) row).isStored());
		// With no rows left the table shows its empty-state label, which shares the table's menu.
		TestDisplay.waitFor(() -> table.getItemCount() == 0);
		final org.eclipse.swt.widgets.Label empty = (org.eclipse.swt.widgets.Label) table.getChildren()[0];
		assertTrue(empty.isVisible() && empty.getText().startsWith("To start an Agent session"));
		assertEquals(table.getMenu(), empty.getMenu());
		shell.dispose();
	}

	/**
	 * SWT.Show lets the menu update its items before they are searched; notifyListeners does not
	 * toggle a check item, so its selection is flipped by hand before the Selection event. Throws
	 * if no item has the given text.
	 */
	static void menu(Table table, String text) {
		table.getMenu().notifyListeners(SWT.Show, new Event());
		final org.eclipse.swt.widgets.MenuItem item = java.util.Arrays.stream(table.getMenu().getItems())
				.filter(candidate -> candidate.getText().equals(text)).findFirst().orElseThrow();
		item.setSelection(!item.getSelection());
		item.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Finds the open popup shell by its WidgetIds.KEY data, skipping disposed shells so an earlier
	 * closed popup is not returned; the table is the shell's first child.
	 */
	private Table popupTable() {
		for (Shell popup : display.getShells()) {
			if ("agent.sessions".equals(popup.getData(WidgetIds.KEY)) && !popup.isDisposed()) {
				return (Table)popup.getChildren()[0];
			}
		}
		throw new AssertionError("no popup");
	}

	/**
	 * Sends a KeyDown event that carries only the key code.
	 */
	private static void key(Table table, int keyCode) {
		final Event event = new Event();
		event.keyCode = keyCode;
		table.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * Runnable::run makes the context's executor run each task at once on the calling thread.
	 */
	private AppContext context() {
		return new AppContext(new Settings(folder), new AppServices(new DummyHost()), new AppContext.Usage(),
		                      new AppContext.Dates(DateFormat.getDateInstance()), Runnable::run, null);
	}

	private static AgentSessionItem item(String id, long time, SessionRunState state, boolean waiting, boolean stored) {
		return new AgentSessionItem(id, time, "session " + id, state, waiting, stored, List.of());
	}
}
