/*
 * Wraps the CodeEditor of a QueryEditor as a dockable item fixed to the center side, with leaf id
 * "Center" and id "Editor". The editor is read from the panel once, in the constructor. The
 * closable and floatable fields are private and never assigned here, so both report false.
 */
package unnamed;

import javafx.scene.Node;

public final class EditorDockItem implements Dockable2 {
    private final String regionId = "Center";
    private final DockSide dockArea;
    private final String title = "Editor";
    private final CodeEditor editorModel;
    private boolean closable;
    private boolean floatable;

    @Override
    public String getLeafId() {
        return this.regionId;
    }

    @Override
    public DockSide getSide() {
        return this.dockArea;
    }

    @Override
    public String getId() {
        return this.title;
    }

    @Override
    public Node getContent() {
        // The content node is the same CodeEditor that getDocument returns, so the dock shows it
        // directly.
        return this.getDocument();
    }

    public CodeEditor getDocument() {
        return this.editorModel;
    }

    @Override
    public Node getHeader() {
        // Builds a new icon node on each call rather than caching one.
        return Icons.editorIcon().createNode(new String[0]);
    }

    @Override
    public boolean isClosable() {
        return this.closable;
    }

    @Override
    public boolean isFloatable() {
        return this.floatable;
    }

    EditorDockItem(QueryEditor panel) {
        this.dockArea = DockSide.CENTER;
        this.editorModel = panel.editor();
    }
}
