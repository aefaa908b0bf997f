/*
 * Tests ChangesView on a one-file repository whose working copy of a.txt differs from its commit.
 * showWorkingTree commits a.txt, rewrites it, shows a commit with a null id whose parent is that
 * commit, and waits until the diff model exists. One test applies lines, blocks, an inner change
 * and a block deletion through the left pane's context menu, checking the file on disk after each.
 * The other posts real mouse moves to preview a moved block's counterpart, keep it, and check that
 * scrolling follows and the sash value is saved. Both redirect user.home into the temporary folder
 * for each test and restore it afterward.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangesViewTest {

	@TempDir
	Path folder;
	/**
	 * Original user.home, put back in close.
	 */
	private String home;
	private Shell shell;

	@BeforeEach
	void open() {
		home = System.getProperty("user.home");
		System.setProperty("user.home", folder.resolve("home").toString());
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// A fixed size keeps line pixels and the moved-block layout the same from run to run.
		shell.setSize(900, 600);
	}

	@AfterEach
	void close() {
		shell.dispose();
		System.setProperty("user.home", home);
	}

	ChangesView showWorkingTree(String committed, String changed) throws Exception {
		final File repository = TestRepositories.init(folder.resolve("repo"));
		Files.writeString(repository.toPath().resolve("a.txt"), committed);
		final Commit head = FileDiffTest.commitAll(repository, "first");
		Files.writeString(repository.toPath().resolve("a.txt"), changed);
		final ChangesView view = new ChangesView(shell, new DiffOptions(repository, DiffOptions.DEFAULT_MAX_SIZE));
		shell.open();
		view.show(new SingleCommitSource(new Commit(null, List.of(head.getId())), null), "a.txt");
		TestDisplay.waitFor(() -> view.getDiffModel() != null);
		return view;
	}

	/**
	 * Selects the context-menu item with this exact label after placing the caret at the start of
	 * the given line.
	 */
	static void apply(StyledText pane, int line, String label) {
		pane.setFocus();
		pane.setCaretOffset(pane.getOffsetAtLine(line));
		final MenuItem item = Arrays.stream(pane.getMenu().getItems()).filter(each -> each.getText().equals(label)).findFirst().orElseThrow();
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void appliesLinesBlocksAndInnerChangesIntoTheWorkingTreeFile() throws Exception {
		final ChangesView view = showWorkingTree("l0\nsame1\nint x = 1;\nsame2\nblockA\nblockB\nsame3\n", "l0\nsame1\nint x = 2; // two\nsame2\nsame3\nextra\n");
		final Path file = folder.resolve("repo/a.txt");
		final StyledText left = view.getDiffModel().getPane(Side.LEFT);
		assertEquals("l0\nsame1\nint x = 2; // two\nsame2\nsame3\nextra", view.getDiffModel().getPane(Side.RIGHT).getText());

		left.setFocus();
		left.setCaretOffset(left.getOffsetAtLine(2) + 8);
		apply(left, 2, "Apply Block from Right");
		// Applying the right block writes the working-tree text back unchanged, so the file equals
		// the right pane plus its final newline.
		assertEquals("l0\nsame1\nint x = 2; // two\nsame2\nsame3\nextra\n", Files.readString(file));

		left.setCaretOffset(left.getOffsetAtLine(2) + 8);
		// At offset 8 the caret sits on the digit of the inner change; applying the left one turns
		// 2 into 1 but keeps " // two".
		Arrays.stream(left.getMenu().getItems()).filter(each -> each.getText().equals("Apply Inner Change from Left")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		assertEquals("l0\nsame1\nint x = 1; // two\nsame2\nsame3\nextra\n", Files.readString(file));

		apply(left, 2, "Apply Line from Left");
		apply(left, 4, "Apply Block from Left");
		assertEquals("l0\nsame1\nint x = 1;\nsame2\nblockA\nblockB\nsame3\nextra\n", Files.readString(file));
		// the moved-block panes take the diff panes' wrap and margins
		left.setLeftMargin(7);
		left.setWordWrap(true);
		apply(left, 6, "Apply Block Deletion");
		final List<StyledText> comparisons = new ArrayList<>();
		view.controller.collectViews(comparisons);
		// The second collected view is a moved-block pane, which must show margin 7 and word wrap
		// like the left pane.
		assertEquals(List.of(7, true), List.of(comparisons.get(1).getLeftMargin(), comparisons.get(1).getWordWrap()));
		assertEquals("l0\nsame1\nint x = 1;\nsame2\nblockA\nblockB\nsame3\n", Files.readString(file));
		// With the file equal to its commit, no blocks remain.
		assertEquals(List.of(), view.getDiffModel().getBlocks());
	}

	/**
	 * Posts a platform-level mouse event with button 1 and dispatches events for 300 ms so hover
	 * handlers react before the next check; Display.post needs a real display.
	 */
	static void post(int type, int x, int y) {
		final Event event = new Event();
		event.type = type;
		event.x = x;
		event.y = y;
		event.button = 1;
		Display.getDefault().post(event);
		final long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			Display.getDefault().readAndDispatch();
		}
	}

	@Test
	void hoveringAMovedBlockPreviewsItsCounterpartAndKeepingItHoldsIt() throws Exception {
		final String moved = FileDiffTest.MOVED;
		final String tail = "foot\n" + "filler\n".repeat(40);
		// The left has the moved block right after head; the right puts x; in its place and the
		// block after MIDDLE.
		final ChangesView view = showWorkingTree("head\n" + moved + FileDiffTest.MIDDLE + tail, "head\nx;\n" + FileDiffTest.MIDDLE + moved + tail);
		final StyledText left = view.getDiffModel().getPane(Side.LEFT);
		final Point block = left.toDisplay(20, left.getLinePixel(2) + 2);
		final Point outside = shell.toDisplay(-20, -20);
		// the right side follows the left one's scrolling, line 20 to line 21 past the added block
		left.setTopIndex(20);
		left.getVerticalBar().notifyListeners(SWT.Selection, new Event());
		assertEquals(21, view.getDiffModel().getPane(Side.RIGHT).getTopIndex());
		left.setTopIndex(0);
		post(SWT.MouseMove, outside.x, outside.y);
		post(SWT.MouseMove, block.x, block.y - 1);
		post(SWT.MouseMove, block.x, block.y);
		final Control comparison = view.controller.getSideControl(Side.RIGHT);
		TestDisplay.waitFor(() -> comparison.isVisible() && comparison instanceof SashForm);
		// the counterpart (right lines 7-9) stands next to the moved block (left lines 1-3)
		final StyledText counterpart = (StyledText)((SashForm)comparison).getChildren()[0];
		assertTrue(Math.abs(left.toDisplay(0, left.getLinePixel(1)).y - counterpart.toDisplay(0, counterpart.getLinePixel(7)).y) < left.getLineHeight());
		// Hovering shows the preview but does not start comparing; the click below does.
		assertFalse(view.controller.isComparing());
		// the preview stays while the pointer goes over the footer to its Keep button
		final Control footer = ((SashForm)comparison).getChildren()[1];
		final Button keep = (Button)((Composite)footer).getChildren()[1];
		final Point onKeep = keep.toDisplay(3, 3);
		post(SWT.MouseMove, onKeep.x, onKeep.y);
		assertTrue(comparison.isVisible());
		post(SWT.MouseMove, outside.x, outside.y);
		assertFalse(comparison.isVisible());

		post(SWT.MouseMove, block.x, block.y);
		final Event click = new Event();
		click.button = 1;
		click.y = left.getLinePixel(2) + 2;
		left.notifyListeners(SWT.MouseDown, click);
		assertTrue(view.controller.isComparing());
		// Once comparing, the footer takes the scheme's highlight colour.
		assertEquals(ColorScheme.LIGHT.highlight, footer.getBackground());
		keep.notifyListeners(SWT.Selection, new Event());
		post(SWT.MouseMove, outside.x, outside.y);
		// After Keep, leaving the pane no longer ends the comparison.
		assertTrue(view.controller.isComparing());
		final int top = counterpart.getTopPixel();
		left.setTopPixel(left.getTopPixel() + 10 * left.getLineHeight());
		left.getVerticalBar().notifyListeners(SWT.Selection, new Event());
		// Scrolling the left by ten lines must move the counterpart down as well.
		assertTrue(counterpart.getTopPixel() > top, () -> top + " " + counterpart.getTopPixel());
		shell.dispose();
		// Disposing the shell stores the view's settings, so the file under the redirected home
		// holds 100 for the right-side comparison.
		assertTrue(Files.readString(folder.resolve("home/.norterex/settings.properties")).contains("changesViewParentMoveComparisonRight=100"));
	}
}
