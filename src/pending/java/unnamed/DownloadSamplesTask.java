package unnamed;

import javafx.concurrent.Task;
import javafx.scene.control.ButtonBar;

final class DownloadSamplesTask extends DownloadTask {
    public DownloadSamplesTask(MainScene owner) {
        this.owner = owner;
    }


    @Override
    protected void succeeded() {
        MainScene.showProjectMenuFor(owner);
    }

    @Override
    protected void failed() {
        super.failed();
        // The retry runs a plain DownloadTask, so this class's success and failure handling does
        // not apply to it. Answers other than YES or APPLY do nothing.
        ButtonBar.ButtonData buttonData = MainScene.getFactory(owner).ask(owner, "retryDownloadSamplesDialog").getButtonData();
        switch (buttonData) {
            case YES:
                MessageBundle.runTask(MainScene.getFactory(owner), (Task<?>) new DownloadTask(), false, 2, (Object) null);
                break;
            case APPLY:
                new ContactSupportDialog(owner.getWindow(), null, null, false, 14,  null).showDialog();
                break;
            default:
                break;
        }
    }

    private final MainScene owner;
}
