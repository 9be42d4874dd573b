package unnamed;

import com.alravia.dbschema.dbms.Dbms;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class SelectedUnitsRefreshTask extends RefreshTaskBase {

    final Set units;
    final UnitsOwner owner;

    SelectedUnitsRefreshTask(Set set, UnitsOwner unitsOwner, QueryExecutor dbConnection) {
        super(dbConnection, (Collection) set, (BaseDialog) unitsOwner);
        this.units = set;
        this.owner = unitsOwner;
    }

    @Override
    protected void succeeded() {
        UnitsOwner.RefreshLines refreshHandler = this.owner.getRefreshHandler();
        UnitsOwner owner = this.owner;
        UnitsOwner.RefreshLines handler = refreshHandler;
        int index = 0;
        // Clearing first keeps units from an earlier refresh out of the handler.
        handler.clear();
        handler.addUnits(UnitsOwner.getProject(owner).findSimilarUnitsAsInSelection(UnitsOwner.getSelection(owner)));
        Dbms.Companion.get(UnitsOwner.getProject(owner).getDbId());
        // Schemas are added only when this project's DBMS uses the default schema.
        if (Dbms.Companion.get(UnitsOwner.getProject(owner).getDbId()).getUseDefaultSchema().getValue()) {
            handler.addUnits((List) UnitsOwner.getProject(owner).getSchemas());
        }
        // The owner is notified only after the handler has been refilled.
        UnitsOwner.onUnitsRefreshed(this.owner, (Collection) units);
    }

    @Override
    protected void failed() {
        super.failed();
        // Clearing after a failure leaves no partly loaded units behind.
        owner.getRefreshHandler().clear();
    }
}
