package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentListsTest {

	static {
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
		final AgentPanel2 panel = new AgentPanel2(context(), model, shell);
		final List<SelectionReason> reasons = new ArrayList<>();
		panel.addSelectionListener(reasons::add);
		shell.setSize(400, 300);
		shell.open();
		final AgentSessionItem running = item("a", 5, SessionRunState.RUNNING, false, false);
		final AgentSessionItem waiting = item("b", 7, SessionRunState.FINISHED, true, false);
		final AgentSessionItem stored = item("c", 9, SessionRunState.FINISHED, false, true);
		model.startProcess(DummyAgentBackend.INSTANCE, List.of("java"), null);
		model.setInputItems(List.of(running, waiting, stored));
		panel.refresh();
		final Table table = (Table)((org.eclipse.swt.widgets.Composite)panel.getControl()).getChildren()[1];
		assertEquals(List.of("Draft", "Running", "Waiting", "Stored"), List.of(table.getItem(0).getText(1), table.getItem(1).getText(1),
		                                                                      table.getItem(2).getText(1), table.getItem(3).getText(1)));
		assertTrue(table.getItemHeight() >= AgentStatusIcon.heightFor(FontMetrics.averageCharWidth(table)) + 2);
		assertEquals(List.of(DraftSessionItem.KEY), panel.getItemNames());

		model.cancelPending();
		model.setInputItems(List.of(running, waiting, stored));
		panel.refresh();
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("b"), model.getSessionNames());
		model.setInputItems(List.of(item("d", 11, SessionRunState.RUNNING, false, false), running,
		                            item("b", 8, SessionRunState.FINISHED, true, false), stored));
		panel.refresh();
		assertEquals(List.of("b"), panel.getSessionNames());
		assertEquals(2, table.getSelectionIndex());

		model.setInputItems(List.of(running, stored));
		panel.refresh();
		assertEquals(List.of("c"), panel.getSessionNames());
		assertEquals(List.of(SelectionReason.PROGRAMMATIC, SelectionReason.PROGRAMMATIC, SelectionReason.USER_SELECTION,
		                     SelectionReason.PROGRAMMATIC), reasons);
		shell.dispose();
	}

	private AppContext context() {
		return new AppContext(new Settings(folder), new AppServices(new DummyHost()), new AppContext.Usage(),
		                      new AppContext.Dates(DateFormat.getDateInstance()), Runnable::run);
	}

	private static AgentSessionItem item(String id, long time, SessionRunState state, boolean waiting, boolean stored) {
		return new AgentSessionItem(id, time, "session " + id, state, waiting, stored, List.of());
	}
}
