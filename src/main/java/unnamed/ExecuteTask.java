/*
 * Background JavaFX task that runs the QueryExecutor selected in a QueryEditor with the values
 * typed into its parameter fields. call copies each field's text into PreferenceStore and into a
 * fresh map, then runs the executor and forwards its progress text through updateMessage. JavaFX
 * runs succeeded and failed on the application thread, and they append either the result or the
 * error message to the editor's output area.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javafx.concurrent.Task;
import javafx.scene.control.TextField;

import kotlin.Unit;
import kotlin.text.StringsKt;

final class ExecuteTask extends Task<String> {
    final QueryEditor panel;

    public ExecuteTask(QueryEditor panel) {
        this.panel = panel;
    }

    @Override
    protected String call() throws Exception {
        Map fields = QueryEditor.getParameterFields(this.panel);
        Map values = new HashMap();
        // Each field's text is taken as is, empty text included, and the same key is written to
        // both the store and the values map.
        Iterator iterator = fields.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            String key = (String) entry.getKey();
            String text = ((TextField) entry.getValue()).getText();
            // remember the entered value for the next run
            PreferenceStore.INSTANCE.put(key, text);
            values.put(key, text);
        }

        QueryExecutor session = QueryEditor.getExecutorChooser(this.panel).getValue();
        // As in ScriptExecutionTask: committed with auto-commit on, rolled back after an error, so the
        // session's next statement is not refused.
        try {
            String done = session.execute(values, message ->
                    postMessage(this, message)
            );
            // The commit runs only after execute returns normally. If commit itself throws, the
            // catch below rolls back and rethrows.
            if (QueryEditor.Companion.getOptions().isAutoCommit()) session.commit();
            return done;
        } catch (Exception e) {
            session.rollback();
            // Rethrowing puts the task into the failed state, so failed() prints the message.
            throw e;
        }
    }

    @Override
    protected void succeeded() {
        // For a value "OK" the built text becomes "\nOK": trimIndent drops the blank first and
        // last lines and strips the 20-space indent. If the value has extra lines that start at
        // column 0, the common indent is 0, so the padding spaces stay.
        QueryEditor.getOutputArea(this.panel).appendText(StringsKt.trimIndent("\n                    \n                    " + getValue() + "\n                    "));
    }

    @Override
    protected void failed() {
        QueryEditor.getOutputArea(this.panel).appendText(StringsKt.trimIndent("\n                    \n                    " + this.getException().getMessage() + "\n                    "));
    }

    /**
     * Adapter for the executor's message callback. It returns Unit because the callback is a
     * Kotlin function type.
     */
    private static Unit postMessage(ExecuteTask task, String message) {
        task.updateMessage(message);
        return Unit.INSTANCE;
    }
}
