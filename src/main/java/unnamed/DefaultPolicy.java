/*
 * Concrete FileSetting subclass that adds no members of its own.
 */
package unnamed;

public final class DefaultPolicy extends FileSetting {
}
