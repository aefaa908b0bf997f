package norterex;

/**
 * How a {@link RepositoryFactory} opens a repository.
 */
public enum OpenMode {
	/** Only to look objects up. */
	READ
}
