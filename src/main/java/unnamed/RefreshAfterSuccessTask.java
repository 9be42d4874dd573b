package unnamed;

import javafx.concurrent.Task;

public final class RefreshAfterSuccessTask extends BaseTask {

    final ConnectorDialog dialog;

    RefreshAfterSuccessTask(ConnectorDialog parent, String runningMessage) {
        super((BaseDialog) parent, runningMessage);
        this.dialog = parent;
    }

    @Override
    public void succeeded() {
        MessageBundle rx = this.dialog.getRx();
        Task task = new ConnectorTask(this.dialog, false, false);
        rx.runTask(task);
    }
}
