/*
 * Adapts a ProgressMonitor to an ImportOwner. It sends progress text and the final result and
 * details to the owner, and asks the owner whether the work has been cancelled.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeSelection;
import com.alravia.dbschema.schema.Project;

public final class CancellableTask extends ProgressMonitor {

    final ImportOwner owner;

    CancellableTask(TreeSelection treeSelection, ImportOwner importOwner, Project project, QueryExecutor dbConnection) {
        super(project, treeSelection, dbConnection);
        this.owner = importOwner;
    }

    @Override
    public void reportProgress(String message) {
        ImportOwner.showProgress(owner, message);
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // Runs after the superclass finish, so getResult and getDetails are read only once the
        // base step has completed.
        ImportOwner.onCompleted(owner, getResult(), getDetails());
    }

    @Override
    public boolean isCancelled() {
        return owner.isCancelled();
    }
}
