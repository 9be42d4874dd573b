/*
 * After the download succeeds, reopens the workspace's project file through a new OpenFileTask run
 * by the workspace.
 */
package unnamed;


public final class ReloadTask extends DownloadTask {

        final private Workspace2 owner;

        ReloadTask(Workspace2 owner) {
            this.owner = owner;
        }

        @Override
        protected void succeeded() {
            owner.getMessageBundle().runTask(new OpenFileTask(owner, owner.project().getFile()));
        }

}
