package unnamed;

/**
 * The changes of one commit, by its id.
 */
public record CommitScope(String commitId) implements DiffScope {
}
