/*
 * Node attribute that tests graph nodes through NodeMatcher with its invert flag; acceptsObject
 * casts to GraphNode, so a non-node throws ClassCastException.
 */
package norterex;

class CommitMatchFilter extends NodeAttribute
{
	public CommitMatchFilter( NodeAttributeOwner owner, boolean invert)
	{
		super(owner );
		this.inverted = invert;
	}

	public boolean matches(GraphNode commit)
	{
		return NodeMatcher.matches( commit, inverted );
	}

	@Override
	public boolean acceptsObject(Object o)
	{
		return matches( (GraphNode) o );
	}

	private final boolean inverted;
}
