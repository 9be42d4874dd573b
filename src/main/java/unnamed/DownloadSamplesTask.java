package unnamed;

import javafx.concurrent.Task;
import javafx.scene.control.ButtonBar;

final class DownloadSamplesTask extends DownloadTask {
    public DownloadSamplesTask(MainScene owner) {
        this.owner = owner;
    }


    @Override
    protected void succeeded() {
        owner.showProjectMenu();
    }

    @Override
    protected void failed() {
        super.failed();
        // The retry runs a plain DownloadTask, so this class's success and failure handling does
        // not apply to it. Answers other than YES or APPLY do nothing.
        ButtonBar.ButtonData buttonData = owner.getFactory().ask(owner, "retryDownloadSamplesDialog").getButtonData();
        switch (buttonData) {
            case YES:
                owner.getFactory().runTask(new DownloadTask());
                break;
            case APPLY:
                new ContactSupportDialog(owner.getWindow()).showDialog();
                break;
            default:
                break;
        }
    }

    private final MainScene owner;
}
