/*
 * Builds one Git-Flow history for the whole class through a small step language, loads it as a
 * CommitGraph and indexes its commits by summary in shared static fields set only in
 * makeRepository. The tests run GraphLayouter for rows, columns and links, and LaneLayout for
 * branch lanes. A chain of stylers (colour renderer, merge-gray wrapper, first-parent highlighter)
 * is run against recording test classes. GitFlowBranchRank is also checked, reloading this class
 * in a separate class loader to see the effect of log.branchOrder.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph layout and stylers on a Git-Flow history made with git: develop with a merged feature,
 * a hotfix merged into master and develop, and a support branch off master.
 */
class GraphLayoutTest {
	@TempDir
	static Path temp;
	static File dir;
	static CommitGraph graph;
	static Map<String, GraphCommit> commits = new HashMap<>();

	@BeforeAll
	static void makeRepository() throws Exception {
		System.setProperty("log.graph.draw.mergeCommitsGray", "true");
		// The styler test expects this selection colour as new Color(255, 0, 0).
		System.setProperty("log.graph.selectionLineColor", "FF0000");
		dir = gitFlowRepository(temp.resolve("repo"), "commit m1;branch develop;commit d1;branch feature/login;commit f1;commit f2;checkout develop;commit d2;"
			+ "merge feature/login;branch hotfix/fix master;commit h1;checkout master;merge hotfix/fix;checkout develop;merge hotfix/fix;"
			+ "commit d3;branch support/1.x master~1;commit s1;checkout develop");
		graph = CommitGraph.load(dir);
		for (GraphCommit commit : graph.getCommits()) {
			final String summary = commit.getCommitInfo().getSummary();
			// The two hotfix merges share the summary "merge hotfix/fix"; whichever comes second
			// in the graph's order is stored under that summary plus "@dev".
			commits.put(commits.containsKey(summary) ? summary + "@dev" : summary, commit);
		}
	}

	/** A repository with Git-Flow's configuration made by the steps (commit, merge, branch, checkout), a minute apart. */
	static File gitFlowRepository(Path folder, String steps) throws Exception {
		final File dir = TestRepositories.init(folder);
		// Commit times start at a fixed epoch second and grow by 60 per step, so every commit gets
		// a distinct, increasing date.
		int time = 1_700_000_000;
		for (String step : steps.split(";")) {
			final String[] args = step.split(" ");
			time += 60;
			final List<String> command = new ArrayList<>(List.of("git"));
			// commit makes an empty commit, merge makes a --no-ff merge with message "merge
			// <branch>", branch runs checkout -b with an optional start point, and every other
			// verb is a plain checkout.
			command.addAll(switch (args[0]) {
				case "commit" -> List.of("commit", "-q", "--allow-empty", "-m", args[1]);
				case "merge" -> List.of("merge", "-q", "--no-ff", "-m", "merge " + args[1], args[1]);
				case "branch" -> args.length > 2 ? List.of("checkout", "-q", "-b", args[1], args[2]) : List.of("checkout", "-q", "-b", args[1]);
				default -> List.of("checkout", "-q", args[1]);
			});
			final ProcessBuilder builder = new ProcessBuilder(command).directory(dir).inheritIO();
			builder.environment().put("GIT_COMMITTER_DATE", time + " +0000");
			builder.environment().put("GIT_AUTHOR_DATE", time + " +0000");
			// Dates go through each process's environment; a non-zero exit fails the test and
			// names the step.
			assertEquals(0, builder.start().waitFor(), step);
		}
		for (String[] entry : new String[][] {{"master", "master"}, {"develop", "develop"}, {"feature", "feature/"}, {"release", "release/"}, {"hotfix", "hotfix/"}, {"support", "support/"}}) {
			// Pairs with equal entries set gitflow.branch.<name> (master, develop); the others set
			// gitflow.prefix.<name> to the prefix with its trailing slash.
			TestRepositories.git(dir, "config", (entry[0].equals(entry[1]) ? "gitflow.branch." : "gitflow.prefix.") + entry[0], entry[1]);
		}
		return dir;
	}

	static GraphCommit commit(String summary) {
		return commits.get(summary);
	}

	@Test
	void layouterGivesColumnsLinksAndHidesLongLinks() {
		final GraphModel model = new GraphModel(graph.getCommits());
		final List<String> steps = new ArrayList<>();
		// The progress callback only records step names, checked below.
		new GraphLayouter(model, new LayoutOptions(1, 20, 1, true, 4), new BranchLanes(graph, null), (step, rows, count, source, active, inactive) -> steps.add(step)).layout(model);

		// The steps make eleven commits, and each gets one row.
		assertEquals(11, model.getRows().size());
		assertEquals("initialization", steps.getFirst());
		assertEquals(10, steps.stream().filter("row-done"::equals).count());
		final List<GraphLink> links = new ArrayList<>();
		for (GraphLine line : model.getRows()) {
			final GraphRow row = line.getRow();
			assertTrue(row.getColumn() >= 0 && row.getColumn() <= row.getMaxLane());
			for (GraphLink link : row.getActiveLinks()) {
				if (!links.contains(link)) {
					links.add(link);
				}
				// A link that neither starts nor ends at this row passes through it, and it must
				// not sit in the column of the row's node.
				if (link.getFromRow() != row && link.getToRow() != row) {
					assertNotEquals(row.getColumn(), link.endColumnFor(row), "a passing link crosses the node of " + row.getCommit());
				}
			}
		}
		// Every child-parent edge of the graph must appear as an active link in some row.
		for (GraphCommit child : graph.getCommits()) {
			for (GraphCommit parent : child.getParents()) {
				assertTrue(links.stream().anyMatch(l -> l.getChildCommit() == child && l.getParentCommit() == parent), child + " -> " + parent);
			}
		}
		// the hotfix's lines from both merges end as one line
		final List<GraphLink> toHotfix = links.stream().filter(l -> l.getParentCommit() == commit("h1")).toList();
		assertEquals(2, toHotfix.size());
		assertEquals(Set.copyOf(toHotfix), toHotfix.getFirst().getPeers());
		// the support branch's line to m1 spans the whole graph and is hidden in between
		final GraphLink longLink = links.stream().filter(l -> l.getChildCommit() == commit("s1")).findFirst().orElseThrow();
		assertFalse(longLink.isPrimary());
		assertEquals(1, longLink.getStartRow());
		assertEquals(9, longLink.getEndRow());
		for (GraphLine line : model.getRows()) {
			final int index = line.getRow().getIndex();
			// The long link is active only in rows up to 1 and from row 9 on; in between it is
			// left out of the active links.
			assertEquals(index <= 1 || index >= 9, line.getRow().getActiveLinks().contains(longLink), "row " + index);
		}
	}

	@Test
	void layouterHidesLinksToCommitsOffTheList() {
		// Only the first four commits are shown, so m1 and others fall off the list.
		final List<GraphCommit> shown = graph.getCommits().subList(0, 4);
		final GraphModel model = new GraphModel(shown);
		new GraphLayouter(model, new LayoutOptions(1, 20, 1, true, 4), new BranchLanes(graph, null), null).layout(model);

		// the support branch's link to m1, which is not shown, is hidden from its start on for good
		assertFalse(model.getRow(commit("s1")).isHidden());
		assertTrue(model.getRow(commit("m1")).isHidden());
		final GraphRow last = model.getRows().getLast().getRow();
		assertTrue(last.getActiveLinks().stream().noneMatch(l -> l.getChildCommit() == commit("s1")));
		// The hidden link stays among the last row's inactive links with a null end row, because
		// its parent is never reached.
		assertTrue(last.getInactiveLinks().stream().anyMatch(l -> l.getChildCommit() == commit("s1") && l.getParentCommit() == commit("m1") && l.getEndRow() == null));
	}

	@Test
	void laneLayoutPutsNodesOnBranchLanes() {
		final GraphModel model = new GraphModel(graph.getCommits());
		final BranchLanes lanes = new BranchLanes(graph, null);
		// Only lanes are assigned here, without the full row layout.
		new LaneLayout(model, lanes).layoutLanes(model.getEntries());

		assertEquals(0, commit("d3").getNode().getLane());
		assertEquals(1, commit("f2").getNode().getLane());
		for (GraphEntry entry : model.getEntries()) {
			final GraphNode node = entry.getNode();
			// Each node's lane equals the branch lane index that BranchLanes gives its commit.
			assertEquals(lanes.indexOf(node.getCommit()), node.getLane());
			for (GraphLink link : node.getLinks()) {
				assertTrue(link.getMaxLane(node) <= node.getMaxLane());
			}
			for (Object parent : model.getParents(node.getCommit())) {
				assertTrue(node.getLinks().stream().anyMatch(l -> l.getChildCommit() == node.getCommit() && l.getParentCommit() == parent));
			}
		}
	}

	@Test
	void stylerChainColoursByBranchAndHighlightsFirstParents() {
		final GraphSettings settings = new GraphSettings(200, NodeColorSet.DEFAULT);
		final CustomColorRenderer colors = new CustomColorRenderer(graph, new LineColorManager(LineColors.of(new Color(0, 0, 0))), settings);
		final FirstParentHighlighter highlighter = new FirstParentHighlighter(new MergeCommitGrayRenderer(colors, settings), settings);
		final TestView view = new TestView(highlighter);
		// install registers a selection listener, which TestView keeps so the test can fire it by
		// hand.
		FirstParentHighlighter.install(view);

		final GraphLine developLine = line("d2", "d1");
		final GraphLine featureLine = line("f2", "f1");
		assertEquals(NodeColorSet.DEFAULT.get(0), style(colors, developLine, "d2").colors);
		assertEquals(NodeColorSet.DEFAULT.get(1), style(colors, featureLine, "f2").colors);
		// The line from the feature merge to f2 takes the feature branch's colour, not develop's.
		assertEquals(NodeColorSet.DEFAULT.get(1), style(colors, line("merge feature/login", "f2"), "merge feature/login").colors);
		assertEquals(new DefaultLineColors(settings).getMergeCommitColor(), highlighter.getTextColor(commit("merge feature/login").getNode(), false));
		// A plain commit gets null, so only merge commits get a text colour of their own.
		assertNull(highlighter.getTextColor(commit("d2").getNode(), false));

		view.selected = commit("d3");
		// Sets the selection and fires the listener by hand, and expects exactly one refresh in
		// return.
		view.selectionListener.rowSelectionChanged();
		assertEquals(1, view.refreshes);
		// d2 to d1 lies on the first-parent chain of the selected d3, so that line is strong, red
		// and on a layer below zero; the feature line is not.
		final TestStyle selected = style(highlighter, developLine, "d2");
		assertTrue(selected.strong);
		assertEquals(new Color(255, 0, 0), selected.color);
		assertTrue(selected.layer < 0);
		assertFalse(style(highlighter, featureLine, "f2").strong);
		// The selected node is big and bold, other first-parent ancestors big, and commits off
		// that chain normal.
		assertEquals(NodeStyle.bigBold, highlighter.getNodeStyle(commit("d3").getNode()));
		assertEquals(NodeStyle.big, highlighter.getNodeStyle(commit("d1").getNode()));
		assertEquals(NodeStyle.normal, highlighter.getNodeStyle(commit("f1").getNode()));
	}

	@Test
	void gitFlowRankFollowsTheBranchOrder() throws Exception {
		assertEquals(List.of(0, 1, 3, 4, 5), ranks(dir.getPath()));
		// Surefire's test class path is used when present; otherwise the JVM's own class path.
		final String[] classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator);
		final List<URL> urls = new ArrayList<>();
		for (String entry : classPath) {
			urls.add(new File(entry).toURI().toURL());
		}
		// an order that leaves out categories ranks as the default order
		for (String order : List.of("master, develop,feature,release,hotfix,support", "master,develop")) {
			System.setProperty("log.branchOrder", order);
			// Whose parent is the platform loader, so this class and the code it uses load again
			// from the class path while log.branchOrder is set, rather than being reused from the
			// test's loader.
			try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
				final Method ranks = loader.loadClass(GraphLayoutTest.class.getName()).getDeclaredMethod("ranks", String.class);
				ranks.setAccessible(true);
				// The first order names every category, spaces and all, and moves feature/login
				// ahead of develop; "master,develop" leaves categories out and ranks like the
				// default.
				assertEquals(order.contains("feature") ? List.of(1, 2, 0, 4, 5) : List.of(0, 1, 3, 4, 5), ranks.invoke(null, dir.getPath()));
			}
			finally {
				// Cleared in finally so that a failed assertion does not leave the order set.
				System.clearProperty("log.branchOrder");
			}
		}
	}

	/** The ranks of the tips of develop, feature/login, master, hotfix/fix and support/1.x. */
	static List<Integer> ranks(String repository) throws Exception {
		// Everything is loaded inside the method, so a copy invoked through another class loader
		// works only with classes from that loader.
		final CommitGraph graph = CommitGraph.load(new File(repository));
		final GraphModel model = new GraphModel(graph.getCommits());
		// The ranker object is not kept; ranks are read back from the model through rankOf.
		new GitFlowBranchRank(model, GitFlowBranchTypes.load(new File(repository)));
		final List<Integer> ranks = new ArrayList<>();
		for (String branch : List.of("develop", "feature/login", "master", "hotfix/fix", "support/1.x")) {
			final GitRef ref = graph.getRefs().stream().filter(r -> r.getName().equals("refs/heads/" + branch)).findFirst().orElseThrow();
			final GraphCommit tip = graph.getCommits().stream().filter(c -> c.getCommitInfo().getId().equals(ref.getCommitId())).findFirst().orElseThrow();
			ranks.add(model.rankOf(tip.getNode()));
		}
		return ranks;
	}

	static GraphLine line(String child, String parent) {
		// Picks the line drawn from the child's node to the given parent; orElseThrow fails if
		// there is none.
		return commit(child).getNode().getLines().stream().filter(l -> l.getTargetCommit() == commit(parent)).findFirst().orElseThrow();
	}

	static TestStyle style(GraphStyler styler, GraphLine line, String primary) {
		final TestStyle style = new TestStyle();
		styler.styleLine(line, List.of(commit(primary).getNode()), false, false, style);
		return style;
	}

	/**
	 * Records colour, colour set, strength and layer so tests can inspect a styled line; dimming
	 * and hover kind are ignored.
	 */
	static final class TestStyle implements LineStyle {
		Color color;
		LineColors colors;
		boolean strong;
		int layer;

		@Override
		public void setColor(Color color) {
			this.color = color;
		}

		@Override
		public void setStrong(boolean strong) {
			this.strong = strong;
		}

		@Override
		public void setDimmed(boolean dimmed) {
		}

		@Override
		public int getLayer() {
			return layer;
		}

		@Override
		public void setLayer(int layer) {
			this.layer = layer;
		}

		@Override
		public void setHoverKind(HoverKind kind) {
		}

		@Override
		public void setColors(LineColors colors) {
			this.colors = colors;
		}
	}

	/**
	 * Keeps the registered selection listener, a settable selected commit and a count of refresh
	 * calls; hover listeners are ignored.
	 */
	static final class TestView implements LogGraphView {
		final GraphStyler styler;
		RowSelectionListener selectionListener;
		GraphCommit selected;
		int refreshes;

		TestView(GraphStyler styler) {
			this.styler = styler;
		}

		@Override
		public void addHoverListener(HoverListener listener) {
		}

		@Override
		public void addSelectionListener(RowSelectionListener listener) {
			selectionListener = listener;
		}

		@Override
		public GraphStyler getStyler() {
			return styler;
		}

		@Override
		public GraphCommit getSelectedCommit() {
			return selected;
		}

		@Override
		public void refresh() {
			refreshes++;
		}
	}
}
