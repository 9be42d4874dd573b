/*
 * Shows a set of TaskCards in a two-column grid: the cards stack in detailsBox on the left, and
 * featuresBox on the right holds an info panel with a title, a wrapped description and a
 * learn-more link. The info panel always shows the selected card. addFeature appends a card, and
 * the first card added is selected. selectFeature moves the "active" style class to one card and
 * copies its title and long description into the labels.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.layout.GridPane
import javafx.scene.layout.VBox

/**
 * StartPanel and FeatureGrid are the same type, so either name can be used.
 */
typealias StartPanel = FeatureGrid

class FeatureGrid : GridPane() {
    private val factory = MessageBundle(FeatureGrid::class, this)

    private val titleLabel: Label
    private val textLabel: Label
    /**
     * Left column, holding the added TaskCards; callers may append other nodes through
     * detailsPane().
     */
    private val detailsBox: VBox
    private val featuresBox: VBox
    /**
     * Creates an info panel.
     */
    init {
        this.titleLabel = DialogUtils.styleLabel(Label(), "font-2xl")
        this.textLabel = DialogUtils.styleLabel(Label(), "font-large", "text-muted", "line-height-large")
        this.detailsBox = VBox().withVBoxSpacing().withAlignment(Pos.TOP_CENTER)
        this.featuresBox = VBox().withWideVBoxSpacing().withAlignment(Pos.TOP_CENTER)

        val infoGrid = GridPane().withGridPadding(25.0).withGridGaps(20.0, 20.0).apply{ styleClass.add( "pane" ) }
        textLabel.isWrapText = true
        // The "-2,-1" column spec places the title and info label on the top row, the wrapped text
        // below them and the link last.
        infoGrid.withColumns("-2,-1").addNode(titleLabel,"0,0,l,c").addNode(DialogUtils.add(factory.createLabel("infoLabel")),"1,0,r,c").addNode(textLabel,"0,1,1,1,c,c").addNode(factory.createHyperlink("learnMore"), "0,2,1,2,r,c")

        featuresBox.addPaneChild(infoGrid)
        withGridPadding(15.0).withGridGaps(25.0, 30.0).withColumns("50%,50%").withRowConstraints(-2)
                .addStyles("welcome").addNode(detailsBox, "0,0,l,t").addNode(featuresBox, "1,0,c,t")
        prefWidth = 1050.0
    }

    fun detailsPane(): VBox { return detailsBox }

    fun featuresPane(): VBox { return featuresBox }

    fun addFeature(entry: TaskCard): FeatureGrid {
        // Fills the description only while it is still empty, so adding later cards leaves the
        // current text in place.
        if (textLabel.getText() == null || textLabel.getText().isEmpty()) textLabel.setText(entry.longDescription)
        entry.onMouseEntered = DragDetectedHandler(this, entry)
        // The check runs before the add, so only the first card is selected automatically; after
        // adding three cards, the first one stays active.
        if (detailsBox.children.isEmpty()) selectFeature(entry)
        detailsBox.children.add(entry)
        return this
    }


    /**
     * Select a particular feature.
     * @param card to select.
     */
    fun selectFeature(card: TaskCard) {
        // Clears "active" from every TaskCard already in detailsBox, so that the card passed in
        // ends up as the only active one.
        for (node in detailsBox.children) {
            if (node is TaskCard && node.styleClass.contains("active")) node.styleClass.remove("active")
        }
        titleLabel.setText(card.title)
        textLabel.setText(card.longDescription)
        // styleClass is a list that accepts duplicates, so the class is added only if it is
        // missing.
        if (!card.styleClass.contains("active")) card.styleClass.add("active")
    }

    @ActionBinding
    fun learnMore() { BrowserLauncher.openUrl(scene, "https://product.example/features.html" ) }
}
