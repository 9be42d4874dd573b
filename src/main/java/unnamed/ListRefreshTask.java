/*
 * Refresh task for a list of units. On success it clears the owner's refresh handler and then
 * passes the same list back to the owner.
 */
package unnamed;

import java.util.List;

public final class ListRefreshTask extends RefreshTaskBase {

    final List units;
    final UnitsOwner owner;

    ListRefreshTask(List list, UnitsOwner unitsOwner, QueryExecutor dbConnection) {
        // The owner is cast to BaseDialog here, so any UnitsOwner passed in must also be a
        // BaseDialog or a ClassCastException is thrown.
        super(dbConnection, list, (BaseDialog) unitsOwner);
        this.units = list;
        this.owner = unitsOwner;
    }

    @Override
    protected void succeeded() {
        owner.getRefreshHandler().clear();
        UnitsOwner.onUnitsRefreshed(owner, units);
    }
}
