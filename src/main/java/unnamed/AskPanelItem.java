package unnamed;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * Center dock item with id Ask; closable and floatable are never set, so it is never closable or
 * floatable.
 */
public final class AskPanelItem implements Dockable2 {
   private final String title;
   private final DockSide alignment;
   private boolean closable;
   private boolean floatable;
   private final String label;
   private final VBox content;

   @Override
   public String getLeafId() {
      return this.title;
   }

   @Override
   public DockSide getSide() {
      return this.alignment;
   }

   @Override
   public String getId() {
      return this.label;
   }

   public final VBox getContent2() {
      return this.content;
   }

   @Override
   public boolean isClosable() {
      return this.closable;
   }

   @Override
   public boolean isFloatable() {
      return this.floatable;
   }

   @Override
   public Node getHeader() {
      // Builds a new header icon on each call.
      return AppContext.headerIcon().createNode();
   }

   @Override
   public Node getContent() {
      return this.getContent2();
   }

   AskPanelItem(AppWindow window) {
      this.title = "Center";
      this.alignment = DockSide.CENTER;
      this.label = "Ask";
      // Child order fixes the layout from top to bottom: header, body, footer, then buttons.
      Node[] nodes = new Node[]{AppWindow.buildHeader(window), window.buildBody(), AppWindow.buildFooter(window), AppWindow.buildButtons(window)};
      this.content = new VBox(nodes);
   }
}
