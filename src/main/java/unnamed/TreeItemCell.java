/*
 * Tree table cell that renders Setting items: a HeaderItem appears as larger plain text, any other
 * setting as a grid holding a type icon, its name and, when enabled, its description. Each cell
 * builds its grid and labels once and refills them for every item it is reused for. Mouse enter
 * and exit handlers widen the cell to fit a long description and then restore it.
 */
package unnamed;

import javafx.scene.control.Label;
import javafx.scene.control.TreeTableCell;
import javafx.scene.layout.GridPane;

public final class TreeItemCell extends TreeTableCell {
    private final GridPane layout;
    private final Label iconLabel;
    private final Label nameLabel;
    private final Label descriptionLabel;

    @Override
    public void updateItem(Object item, boolean empty) {
        this.renderItem((Setting) item, empty);
    }

    public TreeItemCell(boolean showDescription) {
        super();
        GridPane pane = new GridPane();
        this.layout = GridLayout.create(pane, new int[]{-2, -1});
        this.iconLabel = new Label();
        this.nameLabel = new Label();
        this.descriptionLabel = new Label();
        this.nameLabel.getStyleClass().add("font-large");
        GridLayout.place(this.layout, this.iconLabel, ("0,0,0,1,l,c"));
        GridLayout.place(this.layout, this.nameLabel, ("1,0,l,c"));
        // Without showDescription the description label is still filled in renderItem and measured
        // by ExpandCellOnEnter, but it is never placed in the grid.
        if (showDescription) {
            GridLayout.place(this.layout, this.descriptionLabel, ("1,1,l,c"));
        }

        this.layout.setHgap(10.0D);
        this.descriptionLabel.getStyleClass().add("text-dark-gray");
        this.setOnMouseEntered(new ExpandCellOnEnter(this));
        this.setOnMouseExited(new ResetCellOnExit(this));
    }

    protected void renderItem(final Setting item, boolean empty) {
        super.updateItem(item, empty);
        // Text, graphic and the header style are cleared first so a reused cell never keeps the
        // previous item's look; a null item leaves the cell blank.
        this.setText(null);
        this.setGraphic(null);
        this.getStyleClass().removeAll(new String[]{"font-larger"});
        if (item instanceof HeaderItem) {
            this.setText(((HeaderItem)item).getName());
            this.getStyleClass().addAll(new String[]{"font-larger"});
        } else if (item != null) {
            this.setGraphic(this.layout);
            this.nameLabel.setText(item.getName());
            // The first matching instanceof test wins, so if one of these types extends another,
            // the earlier test picks the icon; unmatched settings get the default icon.
            Icon icon;
            // each kind of setting gets its own icon
            if (item instanceof BooleanSetting) {
                 icon = Icons.instance.booleanIcon();
            } else if (item instanceof ViewItem) {
                 icon = Icons.instance.viewIcon();
            } else if (item instanceof DefaultPolicy) {
                 icon = Icons.instance.policyIcon();
            } else if (item instanceof ProcedureItem) {
                 icon = Icons.instance.procedureIcon();
            } else if (item instanceof FileSetting) {
                 icon = Icons.instance.fileIcon();
            } else if (item instanceof DateFormatSetting) {
                 icon = Icons.instance.dateFormatIcon();
            } else if (item instanceof ColorSetting) {
                 icon = Icons.instance.colorIcon();
            } else if (item instanceof ChoiceSetting) {
                 icon = Icons.instance.choiceIcon();
            } else if (item instanceof Profile) {
                 icon = Icons.instance.profileIcon();
            } else {
                 icon = Icons.instance.defaultIcon();
            }

            this.iconLabel.setGraphic(icon.withStyles(new String[]{CssStyles.instance.base(), CssStyles.instance.text()}));
            this.descriptionLabel.setText(item.getDescription());
        }
    }

    /**
     * Static accessor that lets ExpandCellOnEnter read the description text for measuring.
     */
    public static final Label getDescriptionLabel(TreeItemCell cell) {
        return cell.descriptionLabel;
    }
}
