/*
 * Starts a drag from a schema tree cell. The selected units go into the shared DiffClipboard. The
 * dragboard gets a marker under that clipboard's data format, a SELECT script for the units as
 * plain text, and a table icon as its drag image.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;

import javafx.event.EventHandler;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

final class DragStartHandler2 implements EventHandler<MouseEvent> {

        final private UnitTree owner;

        final private SchemaTreeCell cell;

        DragStartHandler2(SchemaTreeCell cell, UnitTree owner) {
            this.cell = cell;
            this.owner = owner;
        }

        public final void onDragStart(MouseEvent event) {

            // Holding Control offers a copy, otherwise a move; DragOverHandler2 accepts either.
            Dragboard dragboard = cell.startDragAndDrop(event.isControlDown() ? TransferMode.COPY : TransferMode.MOVE);
            dragboard.setDragView(IconLoader.load("icons/table.png").getImage());

            // The units are kept here because the dragboard carries only a marker value for them.
            DiffClipboard.INSTANCE.setUnits(owner.getSelectedUnits());
            ClipboardContent clipboardContent = new ClipboardContent();
            // The value 1 only marks the format as present.
            clipboardContent.put(DiffClipboard.INSTANCE.getDataFormat(), 1);
            // Drop targets that read plain text receive a SELECT statement for the selected units,
            // from the script generator chosen by the project's database id.
            clipboardContent.putString(Dbms.Companion.get(UnitTree.getWorkspace(owner).getProject().getDbId()).getScriptGenerator(owner.getSelectedUnits()).generate(StatementType.SELECT));
            dragboard.setContent(clipboardContent);
            event.consume();
        }

        @Override
        public void handle(MouseEvent event) {
            onDragStart(event);
        }
}
