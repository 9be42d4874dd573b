/*
 * Bridges a ProgressMonitor run over a project tree selection to a RefreshOwner. Progress
 * messages, the completion result and details, and cancellation checks all go to the owner given
 * at construction.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeSelection;
import com.alravia.dbschema.schema.Project;

public final class CancellableSelectionTask extends ProgressMonitor {

    final RefreshOwner owner;

    CancellableSelectionTask(RefreshOwner refreshOwner, Project project, TreeSelection treeSelection, QueryExecutor dbConnection) {
        super(project, treeSelection, dbConnection);
        this.owner = refreshOwner;
    }

    @Override
    public void reportProgress(String message) {
        RefreshOwner.showProgress(owner, message);
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // Runs after the superclass finish step, so the owner gets the result and details only
        // after the base handling is done.
        RefreshOwner.onCompleted(owner, getResult(), getDetails());
    }

    @Override
    public boolean isCancelled() {
        // Cancellation is read from the owner each time and not stored here, so the owner alone
        // decides when this task counts as cancelled.
        return owner.isCancelled();
    }
}
