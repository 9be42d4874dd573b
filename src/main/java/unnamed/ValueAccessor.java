/*
 * Interface for looking up a value by Attribute, removing filters, setting or clearing sort,
 * finding an index and quoting text.
 */
package unnamed;

public interface ValueAccessor {

    Object lookup(Attribute attribute, String extraArgument);

    void removeFilter(Attribute attribute, String extraArgument);

    void setSort(Attribute attribute, boolean ascending);

    void clearSort(Attribute attribute);

    int indexOf(Attribute attribute);

    String quote(String text);
}
