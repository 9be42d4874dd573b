package unnamed;

public final class TableOpenAction extends FileSaveAction {
   final RecordPanel owner;

   TableOpenAction(ExportFormat format, RecordPanel owner, Workspace2 container, TableActionContext context) {
      // owner is assigned before super(), so it is already set during base construction.
      this.owner = owner;
      super(container, (ActionContext)context, format);
   }

   @Override
   public void afterSave() {
      this.owner.getTableView().setScopeMode(ScopeMode.table);
   }
}
