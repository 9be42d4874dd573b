package unnamed;

import javafx.scene.Node;

public interface NodeFactory {
    /**
     * Varargs, so it can be called with no arguments, as PasswordBar does.
     */
    Node create(String... args);

    /** The node without style classes (UnitTableCell). */
    default Node toNode() {
        return create();
    }
}
