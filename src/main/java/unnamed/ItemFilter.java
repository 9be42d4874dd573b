/*
 * Predicate that decides whether an item matches a list of search keywords.
 */
package unnamed;

import java.util.List;

public interface ItemFilter {

    public abstract boolean matches(List keywords, Object item);
}
