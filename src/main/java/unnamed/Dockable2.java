package unnamed;

import javafx.scene.Node;

public interface Dockable2 {
    public static final DockableDefaults DEFAULTS = DockableDefaults.INSTANCE;

    public DockSide getSide();
    public Node getContent();
    public Node getHeader();
    public String getLeafId();
    public String getId();

    /**
     * The text of the dockable's tab; the id unless the dockable names its tab otherwise.
     */
    public default String getTabTitle() {
        return getId();
    }

    public boolean isFloatable();
    public boolean isClosable();

    /**
     * Does nothing by default, so implementers override it only when they need it.
     */
    public default void onAttach(){
        // noop
    }
}
