package unnamed;

/**
 * Per-attribute value access. Null handling and quoting rules belong to implementations.
 */
public interface ValueAccessor {

    Object lookup(Attribute attribute, String extraArgument);

    void store(Attribute attribute, String extraArgument);

    void setNullable(Attribute attribute, boolean nullable);

    void clear2(Attribute attribute);

    int indexOf(Attribute attribute);

    String quote(String text);
}
