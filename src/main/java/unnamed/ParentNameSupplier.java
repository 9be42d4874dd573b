/*
 * NameSupplier that returns the RecordSource's cell name, fetched on each call rather than stored.
 */
package unnamed;

public final class ParentNameSupplier extends NameSupplier {

    final RecordSource owner;

    ParentNameSupplier(RecordSource owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return this.owner.getCellName();
    }
}
