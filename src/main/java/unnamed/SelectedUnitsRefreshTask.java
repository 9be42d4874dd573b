/*
 * Refreshes a set of units. On success it rebuilds the owner's refresh handler from the project
 * units that are similar to the owner's selection, and also adds all project schemas when the
 * project's Dbms uses a default schema. It then reports the set back to the owner; on failure it
 * empties the handler.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;

import java.util.Set;

public final class SelectedUnitsRefreshTask extends RefreshTaskBase {

    final Set units;
    final UnitsOwner owner;

    SelectedUnitsRefreshTask(Set set, UnitsOwner unitsOwner, QueryExecutor dbConnection) {
        super(dbConnection, set, (BaseDialog) unitsOwner);
        this.units = set;
        this.owner = unitsOwner;
    }

    @Override
    protected void succeeded() {
        UnitsOwner.RefreshLines handler = this.owner.getRefreshHandler();
        // Cleared first so that units from an earlier refresh do not stay alongside the new ones.
        handler.clear();
        handler.addUnits(UnitsOwner.getProject(owner).findSimilarUnitsAsInSelection(UnitsOwner.getSelection(owner)));
        // The Dbms is looked up from the project's database id each time a refresh succeeds.
        if (Dbms.Companion.get(UnitsOwner.getProject(owner).getDbId()).getUseDefaultSchema().getValue()) {
            handler.addUnits(UnitsOwner.getProject(owner).getSchemas());
        }
        UnitsOwner.onUnitsRefreshed(this.owner, units);
    }

    @Override
    protected void failed() {
        super.failed();
        owner.getRefreshHandler().clear();
    }
}
