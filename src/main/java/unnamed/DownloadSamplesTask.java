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
        // The retry runs another DownloadSamplesTask, so this class's success and failure handling
        // applies to it. Answers other than YES or APPLY do nothing.
        ButtonBar.ButtonData buttonData = owner.getFactory().ask(owner, "retryDownloadSamplesDialog").getButtonData();
        switch (buttonData) {
            case YES:
                owner.getFactory().runTask(new DownloadSamplesTask(owner));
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
