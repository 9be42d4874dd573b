/*
 * Selects the default model in call(), which runs on the worker thread; only on success does it
 * show the welcome view and notify the app.
 */
package unnamed;

import javafx.concurrent.Task;

import kotlin.Unit;

public final class BackgroundTask extends Task {
   final ChatPane owner;

   BackgroundTask(ChatPane owner) {
      this.owner = owner;
   }

   protected void doWork() {
      this.owner.selectDefaultModel();
   }

   @Override
   protected void succeeded() {
      this.owner.showWelcome();
      this.owner.getApp().onTaskFinished();
   }

   @Override
   public Object call() {
      this.doWork();
      return Unit.INSTANCE;
   }
}
