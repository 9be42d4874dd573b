/*
 * File save action for a record panel whose afterSave hook switches the panel's table view to
 * table scope.
 */
package unnamed;

public final class TableOpenAction extends FileSaveAction {
   final RecordPanel owner;

   TableOpenAction(ExportFormat format, RecordPanel owner, Workspace2 container, TableActionContext context) {
      super(container, context, format);
      this.owner = owner;
   }

   @Override
   public void afterSave() {
      this.owner.getTableView().setScopeMode(ScopeMode.table);
   }
}
