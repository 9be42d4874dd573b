/*
 * NameSupplier that reads the name from its RecordSource on each call, so later changes to that
 * name show up.
 */
package unnamed;

public final class OwnerNameSupplier extends NameSupplier {

    final RecordSource owner;

    OwnerNameSupplier(RecordSource owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return this.owner.getName();
    }
}
