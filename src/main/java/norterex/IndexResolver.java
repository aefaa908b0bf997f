package norterex;

public interface IndexResolver {
	int indexOf(final Object p0);
	int indexOfBetween(final Object p0, final Object p1);
}
