/*
 * Base for providers that hold fixed ref names, tag names and a shallow flag, and that subclasses
 * turn into a graph source and layout mode for a given graph context.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractGraphProvider
{

	protected AbstractGraphProvider(Set<String> refs, boolean isShallow, Set<String> tags )
	{
		// The sets are copied before wrapping, so later changes to the caller's sets never show
		// through getRefs or getTags.
		this.refs = Collections.unmodifiableSet( new HashSet<>( refs ) );
		this.shallow = isShallow;
		this.tags = Collections.unmodifiableSet( new HashSet<>( tags ));
	}

	public abstract GraphSource createContext( GraphContext context);

	public abstract LayoutMode createLayout(GraphContext context);

	public final Set<String> getRefs()
	{
		return refs;
	}

	public boolean isShallow()
	{
		return shallow;
	}

	public final Set<String> getTags()
	{
		return tags;
	}

	private final Set<String> refs;
	private final boolean shallow;
	private final Set<String> tags;
}
