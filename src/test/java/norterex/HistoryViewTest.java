/*
 * Drives a real NorteRex window over git repositories built in a temporary folder and checks what
 * its History view shows and does. Each test first builds a repository with the git command line
 * through TestRepositories. It then calls open, which waits until the graph data has loaded, and
 * acts on widgets by notifying their SWT listeners directly. TestDisplay.waitFor is used wherever
 * the view updates asynchronously. Before each test user.home is pointed into the temporary
 * folder, and after each test the commit limit property is cleared and the window is disposed.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The History view of the window NorteRex opens, on repositories made with git.
 */
class HistoryViewTest {
	/**
	 * JUnit gives each test a fresh folder; the repositories and the redirected home directory
	 * both live under it.
	 */
	@TempDir
	Path temp;
	/**
	 * Set by open and disposed in close; it stays null in a test that never opens a window.
	 */
	NorteRex window;

	@BeforeEach
	void home() {
		// Runs before any window is made, so settings that follow user.home, such as the last
		// repository checked below, stay inside the test folder.
		System.setProperty("user.home", temp.resolve("home").toString());
	}

	@AfterEach
	void close() {
		// Cleared here as well as in the test that sets it, because a failed assertion there would
		// otherwise leave the limit set for later tests.
		System.clearProperty("log.graph.refresh.commitLimit");
		// Skips the dispose when no window was opened or its shell is already gone.
		if (window != null && !window.getShell().isDisposed()) {
			window.getShell().dispose();
		}
	}

	static void commit(File dir, String message) throws Exception {
		// With --allow-empty a commit needs no staged change, so tests can build history without
		// touching files.
		TestRepositories.git(dir, "commit", "-q", "--allow-empty", "-m", message);
	}

	HistoryView open(File dir) {
		window = new NorteRex(Display.getDefault(), dir);
		window.getShell().open();
		final HistoryView history = window.getHistory();
		// The graph loads after the shell opens, so callers can read getCommitRows only once the
		// graph data is non-null.
		TestDisplay.waitFor(() -> history.getGraphView().getGraphData() != null);
		return history;
	}

	static List<String> summaries(HistoryView history) {
		// Gives the summaries in view order, which most assertions compare; the synthetic row
		// shows up here as "Working tree".
		return history.getGraphView().getCommitRows().stream().map(row -> row.getCommit().getCommitInfo().getSummary()).toList();
	}

	@Test
	void showsCommitsAndRefsFiltersAndHidesMetaRefs() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("repo"));
		commit(dir, "first");
		TestRepositories.git(dir, "checkout", "-q", "-b", "feature");
		commit(dir, "feature work\n\nmore text");
		TestRepositories.git(dir, "checkout", "-q", "master");
		commit(dir, "second");
		TestRepositories.git(dir, "tag", "v1");
		// refs/meta/x lies outside heads, tags and remotes, so it appears in the head row's raw
		// refs but the default filter leaves it out of the labels.
		TestRepositories.git(dir, "update-ref", "refs/meta/x", "HEAD");
		TestRepositories.git(dir, "update-ref", "refs/remotes/origin/main", "HEAD");
		// origin/HEAD is made symbolic to origin/main, and both resolve to the HEAD commit.
		TestRepositories.git(dir, "symbolic-ref", "refs/remotes/origin/HEAD", "refs/remotes/origin/main");
		final HistoryView history = open(dir);
		final CommitGraphView view = history.getGraphView();

		// Compared as a set so the check does not depend on how the two branch tips are ordered.
		assertEquals(Set.of("second", "feature work", "first"), Set.copyOf(summaries(history)));
		final CommitRow head = view.getCommitRows().stream().filter(CommitRow::isHead).findFirst().orElseThrow();
		assertTrue(head.isHead());
		// All five refs on the HEAD commit, sorted by full name; the raw list still holds
		// refs/meta/x.
		assertEquals(List.of("refs/heads/master", "refs/meta/x", "refs/remotes/origin/HEAD", "refs/remotes/origin/main", "refs/tags/v1"),
			head.getRefs().stream().map(GraphRef::toString).sorted().toList());
		// With RefFilterPolicy(false) the meta ref is dropped and the rest are shortened: master,
		// origin/HEAD, origin/main, v1.
		final List<RefRow> shown = CommitGraphView.collectVisibleCommits(head, new RefFilterPolicy(false), view.getGraphData(), true);
		assertEquals(List.of("master", "origin/HEAD", "origin/main", "v1"), shown.stream().map(RefRow::getName).toList());
		// a symbolic ref keeps the ref it points to
		final List<RefRow> remotes = CommitGraphView.collectVisibleCommits(head, (row, data, tags) -> row.getKind().equals("remote") && !row.getName().equals("origin/main"),
			view.getGraphData(), true);
		// The predicate rejects origin/main, yet origin/main is still listed, after origin/HEAD,
		// because the accepted origin/HEAD points to it.
		assertEquals(List.of("origin/HEAD", "origin/main"), remotes.stream().map(RefRow::getName).toList());

		history.showFilterField();
		assertTrue(history.filterField.isVisible());
		// Matching ignores case: FEATURE matches the summary "feature work", and only that row
		// remains.
		history.filterField.setText("FEATURE");
		assertEquals(List.of("feature work"), summaries(history));
		history.filterField.setText("nothing like this");
		// When no commit matches, the data reports the filtered-empty state rather than leaving
		// the old rows.
		assertTrue(view.getGraphData().isFilteredEmpty());
		// Empty filter text brings back all three commits.
		history.filterField.setText("");
		assertEquals(3, view.getCommitRows().size());
	}

	@Test
	void emptyRepositoryAndCommitAfterStartAppearsAfterRefresh() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("empty"));
		final HistoryView history = open(dir);
		// A freshly initialised repository has no commits, so both the graph data and the
		// context's history are empty.
		assertTrue(history.getGraphView().getGraphData().isEmpty());
		assertTrue(history.getGraphView().getGraphData().getContext().getHistory().isEmpty());

		commit(dir, "made outside");
		// The first item of the first menu on the menu bar; its label is checked before it is
		// used.
		final MenuItem refresh = window.getShell().getMenuBar().getItem(0).getMenu().getItem(0);
		assertEquals("&Refresh", refresh.getText());
		// The refresh runs asynchronously, so the test polls until the new commit appears.
		refresh.notifyListeners(SWT.Selection, null);
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("made outside")));
		// The setting is compared with the canonical path, so a temp folder reached through a
		// symbolic link still matches.
		final String canonical = dir.getCanonicalPath();
		TestDisplay.waitFor(() -> canonical.equals(Settings.inUserHome().get(SettingsHook.LAST_REPOSITORY)));

		// file monitoring: no refresh asked for
		commit(dir, "made outside again");
		// Newest commit first; this change reaches the view without the Refresh item being used.
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("made outside again", "made outside")));
	}

	@Test
	void copyTextPutsTheSelectedCommitsMessageOnTheClipboard() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("copy"));
		// The message ends in trailing spaces and blank lines, and the clipboard is expected to
		// hold it without them: "Subject line", a blank line, then "Body text".
		commit(dir, "Subject line\n\nBody text  \n\n");
		commit(dir, "later");
		final HistoryView history = open(dir);
		final CommitGraphView view = history.getGraphView();
		// Row 0 is "later", so row 1 is the commit with the multi-line message.
		view.selectCommits(List.of(view.getCommitRows().get(1)), true);

		final Menu menu = view.getControl().getMenu();
		// Firing Show runs the menu's show listeners as a real popup would, before the items are
		// searched and checked for enablement.
		menu.notifyListeners(SWT.Show, null);
		final MenuItem copy = List.of(menu.getItems()).stream().filter(item -> item.getText().equals("Copy Text")).findFirst().orElseThrow();
		assertTrue(copy.isEnabled());
		copy.notifyListeners(SWT.Selection, null);
		// A separate Clipboard reads back what Copy Text wrote; it owns native resources, hence
		// the dispose in finally.
		final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getDefault());
		try {
			assertEquals("Subject line\n\nBody text", clipboard.getContents(TextTransfer.getInstance()));
		}
		finally {
			clipboard.dispose();
		}
	}

	@Test
	void filesOfOneAndTwoSelectedCommitsAndTheCountOfMore() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("files"));
		java.nio.file.Files.writeString(dir.toPath().resolve("a.txt"), "a\n");
		TestRepositories.git(dir, "add", ".");
		commit(dir, "add a");
		java.nio.file.Files.writeString(dir.toPath().resolve("b.txt"), "b\n");
		java.nio.file.Files.writeString(dir.toPath().resolve("a.txt"), "a2\n");
		TestRepositories.git(dir, "add", ".");
		commit(dir, "add b, change a");
		// git mv stages a rename, so the next commit lists c.txt with status R and old path b.txt.
		TestRepositories.git(dir, "mv", "b.txt", "c.txt");
		commit(dir, "rename b");
		final HistoryView history = open(dir);
		final CommitGraphView view = history.getGraphView();
		final List<CommitRow> rows = view.getCommitRows();
		final CommitRow renamed = rows.stream().filter(r -> r.getCommit().getCommitInfo().getSummary().equals("rename b")).findFirst().orElseThrow();
		final CommitRow first = rows.stream().filter(r -> r.getCommit().getCommitInfo().getSummary().equals("add a")).findFirst().orElseThrow();

		view.selectCommits(List.of(renamed), true);
		// The files list fills asynchronously after a selection changes.
		TestDisplay.waitFor(() -> !history.files.getFiles().isEmpty());
		assertEquals(List.of(new ChangedFile("R", "c.txt", "b.txt")), history.files.getFiles());

		// With two commits selected the list is the diff from the older to the newer one: b.txt
		// was added and then renamed, so it shows as added c.txt, and a.txt as modified.
		view.selectCommits(List.of(renamed, first), true);
		TestDisplay.waitFor(() -> history.files.getFiles().size() == 2);
		assertEquals(List.of(new ChangedFile("A", "c.txt", null), new ChangedFile("M", "a.txt", null)),
			history.files.getFiles().stream().sorted(java.util.Comparator.comparing(ChangedFile::status)).toList());
		// The header names the range starting with the older commit's first seven id characters
		// followed by "..".
		assertTrue(history.files.getHeader().startsWith("2 files changed in " + first.getCommit().getCommitInfo().getId().substring(0, 7) + ".."));

		// With all three commits selected no files are listed, only a count in the header.
		view.selectCommits(rows, true);
		TestDisplay.waitFor(() -> history.files.getFiles().isEmpty());
		assertEquals("3 commits selected", history.files.getHeader());
	}

	/** Sends the event at the row's node, or at x if not negative; the x of a KeyDown is its key code. */
	static void send(CommitGraphView view, int type, CommitRow row, int x) {
		final org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
		// One lane in pixels is the width setting scaled by the zoom percentage; for example, a
		// width of 14 at zoom 150 gives 14 * 150 / 100 = 21.
		final int laneWidth = CommitGraphView.widthProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
		// The default x is the centre of the row's lane: column times lane width plus half a lane.
		event.x = x >= 0 ? x : row.getGraphRow().getColumn() * laneWidth + laneWidth / 2;
		// y is the row's top edge scaled by row height and zoom, plus 2 pixels so it falls inside
		// the row rather than on its border.
		event.y = row.getRowIndex() * CommitGraphView.heightProp.getValue() * CommitGraphView.zoomProp.getValue() / 100 + 2;
		event.button = 1;
		// For a KeyDown the x argument carries the key code, so keyCode is set only for that event
		// type.
		event.keyCode = type == SWT.KeyDown ? x : 0;
		view.getControl().notifyListeners(type, event);
	}

	@Test
	void foldsAndUnfoldsRunsAndExpandsRefLabels() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("fold"));
		for (String message : List.of("one", "two", "three", "four")) {
			commit(dir, message);
		}
		// All three tags go on the root commit (HEAD~3), giving that row several ref labels.
		for (String tag : List.of("t1", "t2", "t3")) {
			TestRepositories.git(dir, "tag", tag, "HEAD~3");
		}
		final HistoryView history = open(dir);
		final CommitGraphView view = history.getGraphView();
		// The graph width is known only after the painter has laid out the graph; later x
		// positions are measured from it.
		TestDisplay.waitFor(() -> ((GraphRowPainter) view.rowPainter).getGraphWidth() > 0);
		final CommitRow root = view.getCommitRows().getLast();
		// The root row starts collapsed, and a click on its node clears that state.
		assertTrue(root.getCommit().getNode().isCollapsed());
		send(view, SWT.MouseUp, root, -1);
		assertFalse(view.getCommitRows().getLast().getCommit().getNode().isCollapsed());

		// a click on a ref label draws it selected
		final int label = ((GraphRowPainter) view.rowPainter).getGraphWidth() + 8;
		TestDisplay.waitFor(() -> view.findRefAt(new Point(label, 0), view.getCommitRows().getLast()) != null);
		final GraphRef t = view.findRefAt(new Point(label, 0), view.getCommitRows().getLast());
		assertFalse(view.isRefSelected(t));
		send(view, SWT.MouseUp, view.getCommitRows().getLast(), label);
		TestDisplay.waitFor(() -> view.isRefSelected(t));

		final CommitRow tip = view.getCommitRows().getFirst();
		// The tip heads a straight run of commits, so a click on its node folds "three" and "two",
		// leaving "four" and "one".
		assertTrue(tip.getCommit().getNode().isFoldable());
		send(view, SWT.MouseUp, tip, -1);
		assertEquals(List.of("four", "one"), summaries(history));
		// the folded node links to the commit below its run, in its lane
		final List<CommitRow> folded = view.getCommitRows();
		// Searches the folded row's active links for one that ends at the last row.
		assertTrue(folded.getFirst().getGraphRow().getActiveLinks().stream().anyMatch(link -> link.getToRow() == folded.getLast().getGraphRow()));
		assertEquals(folded.getFirst().getGraphRow().getColumn(), folded.getLast().getGraphRow().getColumn());

		view.selectCommits(List.of(view.getCommitRows().getFirst()), false);
		// With the folded row selected, the Left arrow unfolds it and all four rows return.
		send(view, SWT.KeyDown, view.getCommitRows().getFirst(), SWT.ARROW_LEFT);
		assertEquals(List.of("four", "three", "two", "one"), summaries(history));
		// The selection is cleared so that the hover check below is not drawn in the colours of a
		// selection.
		view.selectCommits(List.of(), false);

		// hovering the tip's ref label draws its first-parent chain in the accent colours
		final int lane = CommitGraphView.widthProp.getValue() * CommitGraphView.zoomProp.getValue() / 100 / 2;
		final int height = CommitGraphView.heightProp.getValue() * CommitGraphView.zoomProp.getValue() / 100;
		final CommitNode four = view.getCommitRows().getFirst().getCommit().getNode();
		// Colour at that point before hovering, so the next step can show that it changed.
		final RGB line = pixel(view, lane, height);
		send(view, SWT.MouseMove, view.getCommitRows().getFirst(), label);
		final RGB accent = view.getGraphState().styler().getNodeColors(four, false, false).getColor().getRGB();
		assertNotEquals(line, accent);
		assertEquals(accent, pixel(view, lane, height));
		// MouseExit ends the hover, so the accent colours do not carry over into the selection
		// check.
		view.getControl().notifyListeners(SWT.MouseExit, new Event());
		// while a commit is selected, the nodes not connected to it are drawn in the inactive colours
		view.selectCommits(List.of(view.getCommitRows().get(2)), false);
		// Row 2 ("two") is selected; y = height / 2 is the middle of row 0 ("four"), which is
		// drawn in the inactive colours.
		assertEquals(new DefaultLineColors(view.graphSettings).getInactiveColors().getColor().getRGB(), pixel(view, lane, height / 2));
		// y = height * 5 / 2 is the middle of row 2, the selected node itself, whose colour must
		// differ from the inactive one.
		assertNotEquals(pixel(view, lane, height / 2), pixel(view, lane, height * 5 / 2));
	}

	/** The colour the graph shows at the point. */
	static RGB pixel(CommitGraphView view, int x, int y) {
		// Prints the control into an image of the same size, so the test reads the view's own
		// drawing rather than the screen.
		final Image image = new Image(Display.getDefault(), view.getControl().getSize().x, view.getControl().getSize().y);
		final GC gc = new GC(image);
		view.getControl().print(gc);
		gc.dispose();
		// The image data is taken before the image is disposed; the palette turns the raw pixel
		// value into an RGB for both direct and indexed palettes.
		final ImageData data = image.getImageData();
		image.dispose();
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	void gitFlowBranchTypesOrderTheLanes() throws Exception {
		// The script, in the form GraphLayoutTest.gitFlowRepository reads, builds master, develop,
		// a release and a hotfix merged into both, a long feature branch, and a support branch
		// started at master~1.
		final File dir = GraphLayoutTest.gitFlowRepository(temp.resolve("flow"), "commit m1;commit m2;branch develop;commit d1;branch release/1.0;commit r1;"
			+ "checkout master;merge release/1.0;branch hotfix/fix;commit h1;checkout master;merge hotfix/fix;checkout develop;merge release/1.0;merge hotfix/fix;"
			+ "branch feature/long;commit l1;checkout develop;commit d3;branch support/1.x master~1;commit s1;checkout develop");
		final List<CommitRow> rows = open(dir).getGraphView().getCommitRows();
		// the support branch's line runs right of the feature's and master's lanes
		assertEquals(List.of("s1", "d3", "l1"), summaries(window.getHistory()).subList(0, 3));
		// Row 2 holds l1 and sits in column 1, while row 5 sits in column 2.
		assertEquals(1, rows.get(2).getGraphRow().getColumn());
		assertEquals(2, rows.get(5).getGraphRow().getColumn());
	}

	@Test
	void loadMoreExtendsTheGraphByAPageUpToTheLimitAndARevealBeyondItWarns() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("long"));
		final StringBuilder stream = new StringBuilder();
		// PAGE_SIZE + 101 commits, so the first load shows exactly one page and leaves the data
		// incomplete.
		for (int i = 1; i <= HistoryView.PAGE_SIZE + 101; i++) {
			// Each fast-import commit on master gets mark i, a committer time one second after the
			// previous one, message c<i>, and, from the second on, the previous mark as parent,
			// forming one linear chain.
			stream.append("commit refs/heads/master\nmark :").append(i).append("\ncommitter T <t@t> ").append(1_700_000_000 + i).append(" +0000\ndata <<END\nc")
				.append(i).append("\nEND\n").append(i > 1 ? "from :" + (i - 1) + "\n" : "").append("\n");
		}
		// fast-import writes the whole chain in one process instead of one git commit per commit.
		final Process importer = new ProcessBuilder("git", "fast-import", "--quiet").directory(dir).start();
		importer.getOutputStream().write(stream.toString().getBytes());
		// Closing stdin ends the stream so that fast-import can finish; a nonzero exit code fails
		// the test.
		importer.getOutputStream().close();
		assertEquals(0, importer.waitFor());
		// Caps the rows the log may load at 1050, below the repository's PAGE_SIZE + 101 commits.
		System.setProperty("log.graph.refresh.commitLimit", "1050");
		final HistoryView history = open(dir);
		assertEquals(HistoryView.PAGE_SIZE, history.getGraphView().getCommitRows().size());
		assertFalse(history.getGraphView().getGraphData().isComplete());
		final List<String> dialogs = new java.util.ArrayList<>();
		// Every 50 ms on the UI thread this records the title of each child shell of the window
		// and closes it, so no modal dialog can block the test. It reschedules itself until the
		// window is disposed.
		Display.getDefault().timerExec(50, new Runnable() {
			public void run() {
				if (!window.getShell().isDisposed()) {
					for (org.eclipse.swt.widgets.Shell dialog : window.getShell().getShells()) {
						dialogs.add(dialog.getText());
						dialog.close();
					}
					Display.getDefault().timerExec(50, this);
				}
			}
		});

		final Menu menu = history.getGraphView().getControl().getMenu();
		menu.notifyListeners(SWT.Show, null);
		// Choosing Load More Commits loads the next commits up to the 1050 limit.
		List.of(menu.getItems()).stream().filter(item -> item.getText().equals("Load More Commits")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
		TestDisplay.waitFor(() -> history.getGraphView().getCommitRows().size() == 1050);
		// A further load at the limit reports in the status line, and the dialog list stays empty,
		// as the next assertions check.
		history.loadMore();
		assertEquals("The Log shows the most commits 'log.graph.refresh.commitLimit' allows (1050).", history.status.getText());
		assertEquals(List.of(), dialogs);
		final String root = TestRepositories.git(dir, "rev-list", "--max-parents=0", "HEAD").strip();
		// The root commit lies beyond the 1050 rows loaded, so revealing it raises a dialog titled
		// Reveal, which the timer records and closes.
		history.reveal(new RevealRequest(new GraphCommit(new CommitInfo(root, 0, "c1", "c1"), null), null, RevealMode.SELECT));
		TestDisplay.waitFor(() -> !dialogs.isEmpty());
		assertEquals(List.of("Reveal"), dialogs);

		System.clearProperty("log.graph.refresh.commitLimit");
		// With the limit cleared, loading more reads the remaining commits and the data becomes
		// complete.
		history.loadMore();
		TestDisplay.waitFor(() -> history.getGraphView().getCommitRows().size() == HistoryView.PAGE_SIZE + 101);
		assertTrue(history.getGraphView().getGraphData().isComplete());
	}

	@Test
	void graphComesThroughTheProviderFromTheGraphContext() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("context"));
		java.nio.file.Files.writeString(dir.toPath().resolve("a.txt"), "a\n");
		TestRepositories.git(dir, "add", ".");
		commit(dir, "first");
		TestRepositories.git(dir, "checkout", "-q", "-b", "develop");
		commit(dir, "develop work");
		TestRepositories.git(dir, "checkout", "-q", "master");
		commit(dir, "master work");
		// These gitflow keys name master and develop as the flow's branches, which
		// getGitFlowBranchTypes reads back below.
		TestRepositories.git(dir, "config", "gitflow.branch.master", "master");
		TestRepositories.git(dir, "config", "gitflow.branch.develop", "develop");
		// The remote URL is never fetched; refs/remotes/origin/master is made directly with
		// update-ref.
		TestRepositories.git(dir, "remote", "add", "origin", "../upstream");
		TestRepositories.git(dir, "update-ref", "refs/remotes/origin/master", "HEAD");
		TestRepositories.git(dir, "branch", "-q", "--set-upstream-to", "origin/master");
		java.nio.file.Files.writeString(dir.toPath().resolve("a.txt"), "changed\n");
		// Stashing the edit to a.txt creates refs/stash, which the context lists among its refs
		// and stashes.
		TestRepositories.git(dir, "stash", "-q");
		final HistoryView history = open(dir);
		final GraphContext context = history.graphContext;

		// The view's graph and the commit store's graph are the same object.
		assertSame(history.getGraphView().getGraphData().getContext().getGraph(), context.getCommitStore().graph());
		assertEquals(Set.of("refs/heads/master", "refs/heads/develop", "refs/remotes/origin/master", "refs/stash"), context.getRefNames());
		assertEquals("refs/heads/master", context.getHeadRef().getSymref());
		assertEquals(new BranchInfo("refs/remotes/origin/master"), context.getTrackedBranch());
		// No separate push target is configured, and the push branch equals the tracked one.
		assertEquals(context.getTrackedBranch(), context.getPushBranch());
		assertTrue(context.getGitFlowBranchTypes().isDevelop(context.getRefMap().get("refs/heads/develop"), false));
		assertEquals(Map.of("origin", "../upstream"), context.getRemotes().fetchUrls());
		assertEquals(List.of(context.getRefMap().get("refs/stash").getCommitId()), context.getStashes().commitIds());
		assertFalse(context.hasSubmodules());
	}

	static DiffModel showDiff(HistoryView history, int index) {
		TestDisplay.waitFor(() -> history.files.getFiles().size() > index);
		// setSelection alone does not notify listeners, so a Selection event is sent after it, and
		// the method then waits for the diff model.
		history.files.table.setSelection(index);
		history.files.table.notifyListeners(SWT.Selection, new Event());
		TestDisplay.waitFor(() -> history.changes.getDiffModel() != null);
		return history.changes.getDiffModel();
	}

	@Test
	void selectingAChangedFileOfACommitShowsItsDiff() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("diff"));
		Files.writeString(dir.toPath().resolve("a.txt"), "one\nint x = 1;\n");
		FileDiffTest.commitAll(dir, "add a");
		Files.writeString(dir.toPath().resolve("a.txt"), "one\nint x = 2;\nadded\n");
		FileDiffTest.commitAll(dir, "change a");
		final HistoryView history = open(dir);
		assertEquals(List.of("change a", "add a"), summaries(history));
		history.getGraphView().selectCommits(List.of(history.getGraphView().getCommitRows().getFirst()), true);
		final DiffModel model = showDiff(history, 0);
		// Each pane holds the file text without its final newline.
		assertEquals("one\nint x = 1;", model.getPane(Side.LEFT).getText());
		assertEquals("one\nint x = 2;\nadded", model.getPane(Side.RIGHT).getText());
		assertEquals(1, model.getBlocks().size());
		// After a plain file selection the right pane has no line target.
		assertNull(model.getLineTarget(Side.RIGHT));
	}

	@Test
	void theWorkingTreeRowShowsItsFilesAndAnApplyWritesTheFile() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("work"));
		final Path file = dir.toPath().resolve("a.txt");
		Files.writeString(file, "one\ntwo\nthree\n");
		TestRepositories.git(dir, "add", ".");
		commit(dir, "add a");
		// Changing a.txt without committing makes a Working tree row appear above "add a".
		Files.writeString(file, "one\n2\n");
		final HistoryView history = open(dir);
		assertEquals(List.of("Working tree", "add a"), summaries(history));
		history.getGraphView().selectCommits(List.of(history.getGraphView().getCommitRows().getFirst()), true);
		final DiffModel model = showDiff(history, 0);
		assertEquals(List.of(new ChangedFile("M", "a.txt", null)), history.files.getFiles());

		// a line appended from outside: the diff is computed again and the apply keeps the line
		Files.writeString(file, "one\n2\nthree\n");
		TestDisplay.waitFor(() -> history.changes.getDiffModel() != null && model.getPane(Side.RIGHT).getText().equals("one\n2\nthree"));
		ChangesViewTest.apply(model.getPane(Side.LEFT), 1, "Apply Line from Left");
		assertEquals("one\ntwo\nthree\n", Files.readString(file));
		// file monitoring: without changes in the work tree its row goes
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("add a")));
		// also when the changed file is committed from outside
		Files.writeString(file, "one\n2\n");
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("Working tree", "add a")));
		// -a commits the tracked change to a.txt, which removes the Working tree row.
		TestRepositories.git(dir, "commit", "-qam", "second");
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("second", "add a")));
		assertEquals("2 commits on master", history.status.getText());
		// a commit from outside keeps the selected Working tree row with its file, whose diff follows the disk, and clears the diff when the row goes
		Files.writeString(file, "one\n");
		Files.writeString(dir.toPath().resolve("new.txt"), "new\n");
		TestDisplay.waitFor(() -> summaries(history).getFirst().equals("Working tree"));
		history.getGraphView().selectCommits(List.of(history.getGraphView().getCommitRows().getFirst()), true);
		showDiff(history, 0);
		// Committing only new.txt leaves a.txt changed, so the Working tree row stays and keeps
		// its selection.
		TestRepositories.git(dir, "add", "new.txt");
		commit(dir, "new");
		TestDisplay.waitFor(() -> summaries(history).equals(List.of("Working tree", "new", "second", "add a")));
		Files.writeString(file, "one\nappended\n");
		TestDisplay.waitFor(() -> history.changes.getDiffModel() != null && model.getPane(Side.RIGHT).getText().equals("one\nappended"));
		// Committing the last change leaves the work tree clean, so the row goes and the diff
		// model becomes null.
		TestRepositories.git(dir, "commit", "-qam", "third");
		TestDisplay.waitFor(() -> history.changes.getDiffModel() == null);
	}

	@Test
	void twoCommitsOfferBothDiffSourcesAndTheFilesFollowTheChoice() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("two"));
		Files.writeString(dir.toPath().resolve("a.txt"), "one\n");
		FileDiffTest.commitAll(dir, "first");
		Files.writeString(dir.toPath().resolve("a.txt"), "one\ntwo\n");
		Files.writeString(dir.toPath().resolve("b.txt"), "b\n");
		FileDiffTest.commitAll(dir, "second");
		Files.writeString(dir.toPath().resolve("a.txt"), "one\n2\n");
		FileDiffTest.commitAll(dir, "third");
		final HistoryView history = open(dir);
		final List<CommitRow> rows = history.getGraphView().getCommitRows();
		// Rows first and last are the commits "third" and "first".
		history.getGraphView().selectCommits(List.of(rows.getFirst(), rows.getLast()), true);
		TestDisplay.waitFor(() -> history.files.getFiles().size() == 2);
		assertEquals(List.of("diff between both commits", "both commits separately"), List.of(history.files.chooser.getItems()));
		// Between "first" and "third", a.txt is modified and b.txt is added.
		assertEquals(List.of(new ChangedFile("M", "a.txt", null), new ChangedFile("A", "b.txt", null)), history.files.getFiles());

		// Option 1 lists each commit's own files in turn: "third" modifies a.txt and "first" adds
		// it.
		history.files.chooser.select(1);
		history.files.chooser.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(new ChangedFile("M", "a.txt", null), new ChangedFile("A", "a.txt", null)), history.files.getFiles());
		final DiffModel model = showDiff(history, 1);
		// Entry 1 is the addition of a.txt in "first", so the left pane is empty and the right
		// pane holds "one".
		assertEquals(List.of("", "one"), List.of(model.getPane(Side.LEFT).getText(), model.getPane(Side.RIGHT).getText()));
	}
}
