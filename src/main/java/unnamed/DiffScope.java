/*
 * Sealed type that limits scopes to the four permitted singleton classes, so switches over it can
 * be exhaustive.
 */
package unnamed;

public sealed interface DiffScope
        permits WorkingTreeScope, StagingAreaScope, CommitScope, ConflictingScope {
}
