/*
 * Dialog task whose success hands runTask a new ConnectorTask for the same dialog, with both
 * boolean flags set to false.
 */
package unnamed;


public final class RefreshAfterSuccessTask extends BaseTask {

    final ConnectorDialog dialog;

    RefreshAfterSuccessTask(ConnectorDialog parent, String runningMessage) {
        super((BaseDialog) parent, runningMessage);
        this.dialog = parent;
    }

    @Override
    public void succeeded() {
        this.dialog.getRx().runTask(new ConnectorTask(this.dialog, false, false));
    }
}
