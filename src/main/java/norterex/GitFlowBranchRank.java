/*
 * Ranks a graph node by the Git-Flow categories of its refs, for ordering branches in the Log. The
 * static block reads the configured order once, when the class loads, and turns each category's
 * position into its rank, so a lower index places it earlier. rankOf takes the smallest rank found
 * over the node's refs.
 */
package norterex;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowBranchRank extends NodeAttribute
{
	private static final ActionLog LOG = Resources.getLogger( "norterex.log.graph.cache" );

	private static final int
		developRank,
		featureRank,
		releaseRank,
		masterRank,
		hotfixRank,
		supportRank;

	static
	{
		// The check compares sets, so word order and repeats do not affect it; e.g.
		// 'master,develop' lacks four names and falls back to the default, while
		// 'master,develop,feature,release,hotfix,support' gives masterRank 0 and developRank 1.
		final String branchOrder = new BranchOrderProp().getValue();
		final List<String> defaultOrder = TextUtil.split( "develop,feature,release,master,hotfix,support", ", ", false );
		List<String> order = TextUtil.split( branchOrder, ", ", false );
		if ( !new HashSet<>( order ).equals( new HashSet<>( defaultOrder ) ) )
		{
			LOG.warn( "Invalid custom log priorities '" + branchOrder
				+ "', because not exactly following set of tokens has been used 'develop,feature,release,master,hotfix,support'" );
			order = defaultOrder;
		}

		developRank = order.indexOf( "develop" );
		featureRank = order.indexOf( "feature" );
		releaseRank = order.indexOf( "release" );
		masterRank = order.indexOf( "master" );
		hotfixRank = order.indexOf( "hotfix" );
		supportRank = order.indexOf( "support" );
	}

	public GitFlowBranchRank( @NotNull NodeAttributeOwner parent, @NotNull GitFlowBranchTypes branchTypes )
	{
		super( parent );
		this.branchTypes = branchTypes;
	}

	@Nullable
	public Integer rankOf( GraphNode node )
	{
		final List<NodeRef> refs = node.getRefs();
		if ( refs.isEmpty() )
			return null;

		// MAX_VALUE means no Git-Flow ref has been seen yet; each ref counts only for the first
		// category it matches, checked in this fixed sequence.
		int priority = Integer.MAX_VALUE;
		for ( final NodeRef nodeRef : refs )
		{
			final GitRef ref = nodeRef.getRef();
			if ( branchTypes.isDevelop( ref, true ) )
			{
				priority = Math.min( developRank, priority );
			}
			else if ( branchTypes.isFeature( ref ) )
			{
				priority = Math.min( featureRank, priority );
			}
			else if ( branchTypes.isRelease( ref ) )
			{
				priority = Math.min( releaseRank, priority );
			}
			else if ( branchTypes.isMaster( ref, true ) )
			{
				priority = Math.min( masterRank, priority );
			}
			else if ( branchTypes.isHotfix( ref ) )
			{
				priority = Math.min( hotfixRank, priority );
			}
			else if ( branchTypes.isSupport( ref ) )
			{
				priority = Math.min( supportRank, priority );
			}
		}

		// A node whose refs match no category gets null, the same as a node with no refs.
		if ( priority != Integer.MAX_VALUE )
		{
			return priority;
		}

		return null;
	}

	@Nullable
	public Integer rankOfNode( GraphNode node )
	{
		return null;
	}

	@Nullable
	@Override
	public Integer rankOfNode( Object o )
	{
		return rankOfNode( (GraphNode) o );
	}

	@Nullable
	@Override
	public Integer rankOf( Object o )
	{
		return rankOf( (GraphNode) o );
	}

	private final GitFlowBranchTypes branchTypes;
}
