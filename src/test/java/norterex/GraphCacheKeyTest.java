/*
 * Builds keys from a real three-commit graph and checks that isSameKey tells apart keys that
 * differ only in filter, markers, depth or hidden refs. It also checks that withDepth never lowers
 * the depth, and which commits the fallback filter keeps when a key has no commit filter.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache key of a loaded graph, and loading more commits up to the commit limit.
 */
class GraphCacheKeyTest {
	@TempDir
	Path temp;

	/**
	 * Overload for keys with no hidden refs.
	 */
	static GraphCacheKey key(GraphSource source, CommitFilter filter, Set<Object> markers, int depth) {
		return key(source, filter, markers, depth, Set.of());
	}

	static GraphCacheKey key(GraphSource source, CommitFilter filter, Set<Object> markers, int depth, Set<Object> hiddenRefs) {
		// Everything except filter, markers, depth and hidden refs comes from the source's options
		// or fixed values, so each pair of keys compared differs only in what the assertion
		// changes.
		final LogGraphOptions options = source.getOptions();
		return new GraphCacheKey(source, Set.of(), Set.of(), hiddenRefs, options.getPolicy(), options.getOrderMode(), options.getLayoutMode(), false, filter,
			options.getLayout(), options.getKind(), markers, depth, 1000);
	}

	@Test
	void decidesReuseDepthAndTheFallbackFilter() throws Exception {
		final File dir = TestRepositories.init(temp.resolve("repo"));
		for (String message : List.of("one", "two", "three")) {
			TestRepositories.git(dir, "commit", "-q", "--allow-empty", "-m", message);
		}
		// The tag points at "one", the first of the three commits.
		TestRepositories.git(dir, "tag", "t", "HEAD~2");
		final CommitGraph graph = CommitGraph.load(dir);
		final GraphSource source = new GraphSource(new Repository(dir), graph, new LogGraphOptions(OrderMode.DEFAULT, LayoutMode.DEFAULT, false, null,
			LayoutSettings.DEFAULT, new RefFilterPolicy(false), GraphKind.STANDARD, Set.of()), true, null);

		final GraphCacheKey key = key(source, new CommitFilter("two"), Set.of(), 1000);
		assertTrue(GraphCacheKey.isSameKey(key, key(source, new CommitFilter("two"), Set.of(), 1000)));
		assertFalse(GraphCacheKey.isSameKey(key, key(source, new CommitFilter("one"), Set.of(), 1000)));
		assertFalse(GraphCacheKey.isSameKey(key, key(source, new CommitFilter("two"), Set.of(graph.getCommits().get(1)), 1000)));
		assertFalse(GraphCacheKey.isSameKey(key, GraphCacheKey.withDepth(key, 2000)));
		assertFalse(GraphCacheKey.isSameKey(key, key(source, new CommitFilter("two"), Set.of(), 1000, Set.of("refs/tags/t"))));
		// withDepth with 500 on a key of depth 1000 keeps 1000, while 2000 above gives a key that
		// is no longer the same.
		assertEquals(1000, GraphCacheKey.withDepth(key, 500).getMaxDepth());
		// A key that already has a commit filter has no fallback filter.
		assertNull(key.createFallbackFilter());

		// The graph lists commits newest first, as asserted below, so index 1 is "two"; here
		// markers hold commit ids, and marking "two" keeps it.
		final GraphCacheKey plain = key(source, null, Set.of(graph.getCommits().get(1).getCommitInfo().getId()), 1000);
		final List<GraphCommit> kept = plain.createFallbackFilter().filterList(graph.getCommits(), new FilterContext(source));
		assertEquals(List.of("three", "two", "one"), graph.getCommits().stream().map(c -> c.getCommitInfo().getSummary()).toList());
		assertEquals(List.of("three", "two", "one"), kept.stream().map(c -> c.getCommitInfo().getSummary()).toList());
		final GraphCacheKey unmarked = key(source, null, Set.of(), 1000);
		// Without markers the fallback drops "two", the only commit that neither a branch nor the
		// tag t points at.
		assertEquals(List.of("three", "one"), unmarked.createFallbackFilter().filterList(graph.getCommits(), new FilterContext(source))
			.stream().map(c -> c.getCommitInfo().getSummary()).toList());
	}
}
