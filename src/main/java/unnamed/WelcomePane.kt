/*
 * A dockable welcome tab that stacks a Group of cube graphics behind a column with a header row
 * and a FeatureGrid. The header holds a title, purchase and trial buttons, and a logo. The grid
 * gets six feature cards and a trial button under its info panel. Its dock settings are fixed: top
 * side, leaf "Center", closable, not floatable, and the pane itself is the content. The purchase
 * action opens PurchaseUrls.get(), and the trial action starts a trial and then shows a
 * notification.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.Group
import javafx.scene.Node
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.scene.layout.VBox

class WelcomePane(private val model: Workspace2) : StackPane(), Dockable2{

    private val factory: MessageBundle = MessageBundle( WelcomePane::class, this )

    /**
     * The tab title is read once, at construction, and getTabTitle returns it unchanged after
     * that.
     */
    private val tabTitle: String = factory.getString( "tabTitle.text" )

    override fun getHeader(): Node { return AppIcons.homeIcon().graphic() }

    override fun getTabTitle(): String { return tabTitle }

    override fun getLeafId(): String { return "Center" }

    override fun getSide(): DockSide { return DockSide.TOP }

    fun getSelf(): WelcomePane { return this }

    override fun isClosable(): Boolean { return true }

    override fun isFloatable(): Boolean { return false }

    override fun getContent(): Node { return getSelf() }

    init {
        styleClass.add( "welcome" )
        val titleLabel = factory.createLabel("title")
        // The purchase and trial buttons sit between two HGrowBox spacers, with the title on their
        // left and the logo on their right.
        val titlePane = addNodes( withAlignment(addStyles(withPadding(withUniformPadding(HBox(), 15.0),25.0,15.0,25.0,15.0),"header"),Pos.CENTER),
            titleLabel,
            HGrowBox(),
            factory.createButton( "purchasePro" ).apply{
                id = "purchase-button"
                styleClass.add("font-2xl")
            },
            factory.createButton( "startTrial" ).apply{
                id = "action-button"
                styleClass.add("font-2xl")
            },
            HGrowBox(),
            factory.createLabel( "dbschemaLogo" )
        )

        val titleBack = addPaneChild( VBox(), titlePane )
        val featureList = FeatureGrid()
        (0..5).forEach { ii -> featureList.addFeature( factory.createTaskCard( "feature$ii" ) ) }
        // Appends a right-aligned trial button under the info panel in the grid's right column.
        addPaneChild(featureList.featuresPane(), addHBoxChild(withAlignment(HBox(),Pos.CENTER_RIGHT),
            factory.createButton( "startTrial" ).apply{
                id = "action-button"
                styleClass.add("font-2xl")
            }
        ) )
        // The feature grid goes under the header inside titleBack.
        addPaneChild( titleBack, featureList )

        val cubes: Group = Group()
         (0..12).forEach { ii -> cubes.children.add( factory.createGraphic("cube$ii") ) }
        setAlignment( cubes, Pos.CENTER_RIGHT )

        setAlignment( titleBack, Pos.CENTER )

        // StackPane paints later children on top, so the cubes are drawn behind titleBack.
        children.addAll( cubes, titleBack )
    }

    @ActionBinding
    fun purchasePro(){ BrowserLauncher.openUrl( scene, PurchaseUrls.get() ) }

    @ActionBinding
    fun startTrial(){
        // Starts the trial first, then shows the success notification on this pane's scene.
        LicenseInfo.get().startTrial()
        factory.showNotification( scene, "activateTrialSucceed" )
    }

    @ActionBinding
    fun feature0(){}

    @ActionBinding
    fun feature1(){}

    @ActionBinding
    fun feature2(){}

    @ActionBinding
    fun feature3(){}

    @ActionBinding
    fun feature4(){}

    @ActionBinding
    fun feature5(){}

    @ActionBinding
    fun feature6(){}

    @ActionBinding
    fun feature7(){}

    @ActionBinding
    fun feature8(){}

    @ActionBinding
    fun feature9(){}

    @ActionBinding
    fun learnMore(){}
}
