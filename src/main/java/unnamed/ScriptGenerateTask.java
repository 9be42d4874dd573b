/*
 * Generates a script for a tree selection, passing the drop, create, comment and dependency flags
 * and the output file to the base task. After a successful run it copies the owner's
 * prefix-table-with-schema setting into the matching Dbms preference.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;
import com.alravia.dbschema.dbms.scripts.model.FxGenerateScriptTask;
import com.alravia.dbschema.diagram.model.TreeSelection;
import com.alravia.dbschema.schema.Project;

import java.io.File;

public final class ScriptGenerateTask extends FxGenerateScriptTask {
    final Dbms dbms;
    final TaskOwner owner;

    ScriptGenerateTask(TreeSelection treeSelection, Dbms dbms, TaskOwner owner, Workspace2 workspace, Project project, boolean generateDrop, boolean generateCreate, boolean generateComments, boolean generateDependencies, File file) {
        super(workspace, project, treeSelection, generateDrop, generateCreate, generateComments, generateDependencies, file);
        this.dbms = dbms;
        this.owner = owner;
    }

    @Override
    public void succeeded() {
        super.succeeded();
        // This runs only from succeeded and after the base handling, so a failed run never reaches
        // this copy and leaves the Dbms setting as it was.
        dbms.getPrefixTableWithSchema().setValue(TaskOwner.getPrefixTableWithSchema(owner));
    }
}
