/*
 * Immutable bundle of Log graph options, holding the same ordering, layout, filter, policy, kind
 * and marker values that GraphCacheKey stores, but without the source, ref sets, depth and page
 * size.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogGraphOptions
{
	/**
	 * Read once when the class initializes and shared by every instance, so a changed property
	 * takes effect only after the class is loaded again.
	 */
	public static final boolean SHOW_META_REFS = new ShowMetaRefsProp().getValue();
	public static final OrderMode DEFAULT_MODE = OrderMode.DEFAULT;

	public LogGraphOptions( @NotNull OrderMode orderMode, @NotNull LayoutMode layoutMode, boolean onlyReachable, @Nullable CommitFilter filter, @NotNull LayoutSettings layout, @NotNull RefFilterPolicy policy, @NotNull GraphKind kind, @NotNull Set markers)
	{
		this.orderMode = orderMode;
		this.layoutMode = layoutMode;
		this.onlyReachable = onlyReachable;
		this.filter = filter;
		this.layout = layout;
		this.policy = policy;
		this.kind = kind;
		// Copied via Set.copyOf, so later changes by the caller do not reach the options, and null
		// elements throw.
		this.markers = Set.copyOf(markers);
	}

	public boolean isOnlyReachable()
	{
		return this.onlyReachable;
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

	public boolean showMetaRefs()
	{
		return SHOW_META_REFS;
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

	@NotNull
	public RefFilterPolicy getPolicy()
	{
		return this.policy;
	}

	@NotNull
	public GraphKind getKind()
	{
		return this.kind;
	}

	@NotNull
	public Set getMarkers()
	{
		return this.markers;
	}

	@NotNull
	private final LayoutMode layoutMode;
	@NotNull
	private final LayoutSettings layout;
	private final boolean onlyReachable;
	private final CommitFilter filter;
	@NotNull
	private final OrderMode orderMode;
	@NotNull
	private final RefFilterPolicy policy;
	@NotNull
	private final Set markers;
	@NotNull
	private final GraphKind kind;
}
