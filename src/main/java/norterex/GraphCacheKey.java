/*
 * Immutable cache key describing one graph computation: source, ref sets, filters, ordering,
 * layout, kind, markers, depth and page size. isSameKey decides whether two keys describe the same
 * graph, and withDepth widens a key's depth without ever shrinking it. createFallbackFilter builds
 * the filter used when no commit filter narrows the list.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphCacheKey
{
	public static boolean isSameKey( @NotNull GraphCacheKey graphCacheKey1, @NotNull GraphCacheKey graphCacheKey2)
	{
		// The ref filter is compared by getKey and the commit filter by CommitFilter.toKey rather
		// than by identity; pageSize is left out, so keys that differ only in page size count as
		// the same.
		return Objects.equals(graphCacheKey1.context, graphCacheKey2.context)
			&& Objects.equals(graphCacheKey1.includedRefs, graphCacheKey2.includedRefs)
			&& Objects.equals(graphCacheKey1.excludedRefs, graphCacheKey2.excludedRefs)
			&& Objects.equals(graphCacheKey1.hiddenRefs, graphCacheKey2.hiddenRefs)
			&& Objects.equals(graphCacheKey1.refFilter.getKey(), graphCacheKey2.refFilter.getKey())
			&& graphCacheKey1.kind == graphCacheKey2.kind
			&& graphCacheKey1.markers.equals(graphCacheKey2.markers)
			&& Objects.equals(CommitFilter.toKey(graphCacheKey1.filter), CommitFilter.toKey(graphCacheKey2.filter))
			&& graphCacheKey1.orderMode == graphCacheKey2.orderMode
			&& graphCacheKey1.layoutMode == graphCacheKey2.layoutMode
			&& graphCacheKey1.onlyReachable == graphCacheKey2.onlyReachable
			&& graphCacheKey1.layout.equals(graphCacheKey2.layout)
			&& graphCacheKey1.maxDepth == graphCacheKey2.maxDepth;
	}

	/**
	 * @param graphCacheKey the key to use as a template
	 * @param newMaxDepth   the requested depth
	 * @return a new GraphCacheKey with the same values as `graphCacheKey`, but with the larger of `newMaxDepth` and its
	 * {@link GraphCacheKey#maxDepth} value.
	 */
	public static GraphCacheKey withDepth( GraphCacheKey graphCacheKey, int newMaxDepth)
	{
		// Depth never decreases: a key at depth 500 asked for 200 keeps 500, and asked for 800
		// becomes 800.
		final int maxDepth = Math.max(newMaxDepth, graphCacheKey.maxDepth);

		return new GraphCacheKey(graphCacheKey.context, graphCacheKey.includedRefs, graphCacheKey.excludedRefs, graphCacheKey.hiddenRefs, graphCacheKey.refFilter, graphCacheKey.orderMode, graphCacheKey.layoutMode, graphCacheKey.onlyReachable, graphCacheKey.filter, graphCacheKey.layout, graphCacheKey.kind, graphCacheKey.markers, maxDepth, graphCacheKey.pageSize);
	}

	public GraphCacheKey(@NotNull GraphSource context, @NotNull Set includedRefs, @NotNull Set excludedRefs, @NotNull Set hiddenRefs, @NotNull RefFilterPolicy policy, @NotNull OrderMode orderMode, @NotNull LayoutMode layoutMode, boolean onlyReachable, @Nullable CommitFilter filter, @NotNull LayoutSettings layout, @NotNull GraphKind kind, @NotNull Set markers, int maxDepth, int pageSize)
	{
		this.context = context;
		// The three ref sets are kept as read-only views of the caller's sets, while markers are
		// copied via Set.copyOf, which also rejects null elements.
		this.includedRefs = Collections.unmodifiableSet(includedRefs);
		this.excludedRefs = Collections.unmodifiableSet(excludedRefs);
		this.hiddenRefs = Collections.unmodifiableSet(hiddenRefs);
		this.refFilter = policy;
		this.orderMode = orderMode;
		this.layoutMode = layoutMode;
		this.onlyReachable = onlyReachable;
		this.filter = filter;
		this.layout = layout;
		this.kind = kind;
		this.markers = Set.copyOf(markers);
		this.maxDepth = maxDepth;
		this.pageSize = pageSize;
	}

	public GraphSource getContext()
	{
		return this.context;
	}

	public Set getIncludedRefs()
	{
		return this.includedRefs;
	}

	@NotNull
	public Set getExcludedRefs()
	{
		return this.excludedRefs;
	}

	@NotNull
	public Set getHiddenRefs()
	{
		return this.hiddenRefs;
	}

	@NotNull
	public RefFilterPolicy getRefFilter()
	{
		return this.refFilter;
	}

	@NotNull
	public OrderMode getOrderMode()
	{
		return this.orderMode;
	}

	@NotNull
	public LayoutMode getLayoutMode()
	{
		return this.layoutMode;
	}

	public boolean isOnlyReachable()
	{
		return this.onlyReachable;
	}

	@Nullable
	public CommitFilter getFilter()
	{
		return this.filter;
	}

	@NotNull
	public LayoutSettings getLayout()
	{
		return this.layout;
	}

	/**
	 * Only for the standard kind without a filter: hides nodes which carry no refs and whose id is not one of the
	 * known ref ids.
	 */
	@Nullable
	public CommitListFilter createFallbackFilter()
	{
		final CommitListFilter fallbackFilter;

		if ( this.kind == GraphKind.STANDARD && this.filter == null )
		{
			// Gathers every ref id the key knows of: markers, the source's primary and secondary
			// refs, and the included, excluded and hidden sets.
			final Set allIncludedRefIds = new HashSet(this.markers);
			allIncludedRefIds.addAll(this.context.getPrimaryRefs());
			allIncludedRefIds.addAll(this.context.getSecondaryRefs());
			allIncludedRefIds.addAll(this.includedRefs);
			allIncludedRefIds.addAll(this.excludedRefs);
			allIncludedRefIds.addAll(this.hiddenRefs);
			// The predicate captures this frozen copy, so later changes to the underlying sets do
			// not affect it.
			final Set includedRefIds = Set.copyOf(allIncludedRefIds);
			// True only for a node that has no refs and whose commit id is outside the gathered
			// ids; e.g. a commit with no refs whose id is a marker does not match.
			fallbackFilter = new NodePredicateFilter(node -> {
				return !includedRefIds.contains(node.getCommitId()) && node.getRefs().isEmpty();
			}, FilterMode.DEFAULT);
		}
		else
		{
			// Other kinds, and any key that has a commit filter, get no fallback filter.
			fallbackFilter = null;
		}

		return fallbackFilter;
	}

	public int getMaxDepth()
	{
		return this.maxDepth;
	}

	public int getPageSize()
	{
		return this.pageSize;
	}

	private final LayoutSettings layout;
	/**
	 * The only value that withDepth changes.
	 */
	private final int maxDepth;
	private final OrderMode orderMode;
	private final boolean onlyReachable;
	@Nullable
	private final CommitFilter filter;
	private final LayoutMode layoutMode;
	private final Set markers;
	private final Set includedRefs;
	private final Set excludedRefs;
	@NotNull
	private final Set hiddenRefs;
	private final RefFilterPolicy refFilter;
	private final GraphSource context;
	@NotNull
	private final GraphKind kind;
	/**
	 * withDepth carries it over, but isSameKey ignores it.
	 */
	private final int pageSize;
}
