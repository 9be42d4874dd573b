/*
 * Handles key events for a QueryEditor by checking five named actions against their configured key
 * combinations and running the first one that matches. handle casts the event to KeyEvent and
 * passes it to dispatchKey. The editor's controls are refreshed after each event, whether or not
 * an action ran.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

final class ScriptKeyHandler implements EventHandler {
    final QueryEditor console;
    final Workspace2 session;

    ScriptKeyHandler(QueryEditor console, Workspace2 session) {
        this.console = console;
        this.session = session;
    }

    public final void dispatchKey(KeyEvent event) {
        // A final local copy lets the anonymous actions capture the editor.
        final QueryEditor console = this.console;
        // The map is rebuilt on each key event. mapOf keeps insertion order, so runScript is tried
        // before run. If two actions share a combination, only the earlier one fires.
        Map actions = MapsKt.mapOf(TuplesKt.to("runScript", (Function0) (new Function0() {
            public Object invoke() {
                console.executeScript();
                return Unit.INSTANCE;
            }
        })), TuplesKt.to("run", (Function0) (new Function0() {
            public Object invoke() {
                console.execute();
                return Unit.INSTANCE;
            }
        })), TuplesKt.to("commit", (Function0) (new Function0() {
            public Object invoke() {
                console.commit();
                return Unit.INSTANCE;
            }
        })), TuplesKt.to("rollback", (Function0) (new Function0() {
            public Object invoke() {
                console.rollback();
                return Unit.INSTANCE;
            }
        })), TuplesKt.to("indent", (Function0) (new Function0() {
            public Object invoke() {
                console.editor().document().indentLines();
                return Unit.INSTANCE;
            }
        })));
        Iterator iterator = actions.entrySet().iterator();

        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Function0 action = (Function0) entry.getValue();
            KeyCombination keyCombination = this.console.getControls().getKeyCombination(key);
            // Actions with a null combination are skipped.
            if (keyCombination != null && keyCombination.match(event)) {
                action.invoke();
                // Consuming stops the key from reaching other handlers, and the break ensures at
                // most one action runs per key press.
                event.consume();
                break;
            }
        }

        // Runs even when nothing matched, so the controls are refreshed on every key event.
        this.console.getControls().refresh();
    }

    @Override
    public void handle(Event event) {
        dispatchKey((KeyEvent)event);
    }
}
