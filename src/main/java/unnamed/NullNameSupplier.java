/*
 * NameSupplier whose name is always null.
 */
package unnamed;

public final class NullNameSupplier extends NameSupplier {

    NullNameSupplier() {
    }

    @Override
    public String getName() {
        return null;
    }
}
