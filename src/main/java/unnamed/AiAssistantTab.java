/*
 * A dockable panel on the right side whose leaf id is "Center", whose id is its title "AI
 * Assistant", and whose content is a label reading "AI". Its header icon comes from AppContext.
 */
package unnamed;

import javafx.scene.Node;
import javafx.scene.control.Label;

public final class AiAssistantTab implements Dockable2 {

    private final String position;

    private final DockSide side;

    private boolean closable;

    private final String title;

    private final Label iconLabel;

    private boolean floatable;

    AiAssistantTab() {
        this.position = "Center";
        this.side = DockSide.RIGHT;
        this.title = "AI Assistant";
        this.iconLabel = new Label("AI");
    }

    @Override
    public String getLeafId() {
        return position;
    }

    @Override
    public DockSide getSide() {
        return side;
    }

    @Override
    public String getId() {
        // The id is the display title, so any two instances report the same id.
        return title;
    }

    public Label getIconLabel() {
        return iconLabel;
    }

    @Override
    public Node getHeader() {
        // A new header node is built on each call; nothing is cached.
        return AppContext.INSTANCE.headerIcon().createNode();
    }

    @Override
    public boolean isClosable() {
        return closable;
    }

    @Override
    public boolean isFloatable() {
        return floatable;
    }

    @Override
    public Node getContent() {
        // The same label instance is returned on every call, and a JavaFX node can have only one
        // parent.
        return getIconLabel();
    }
}
