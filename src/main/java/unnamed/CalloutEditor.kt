/*
 * Shows an image with a transparent overlay pane stacked on it; each click on the image opens a
 * small editor window for a new callout at that point. A confirmed new callout goes into the list
 * and gets a blue dot on the overlay. The identity map links each callout object to its dot, so
 * selecting in the list can outline that dot in red. Clicking a dot selects its callout, and a
 * double click reopens the editor, which changes that same object in place. The dialog offers only
 * Cancel, and apply just closes it.
 */
package unnamed

import java.nio.file.Path
import java.util.IdentityHashMap

import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ChoiceBox
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.layout.StackPane
import javafx.scene.layout.VBox
import javafx.scene.paint.Color
import javafx.scene.shape.Circle
import javafx.stage.Stage

/**
 * The workspace goes to the base dialog, and the path is loaded as the displayed image.
 */
class CalloutEditor(im: Workspace,path: Path) : ResultDialog(im) {

    private val imageView = ImageView()
    private val coordinatesLabel = Label("X: 0, Y: 0")
    private val calloutList = ListView<Callout>()
    private val overlayPane = Pane()
    // Indexé par identité : le texte et la position d'un callout changent à l'édition
    private val circlesByCallout = IdentityHashMap<Callout, Circle>() 

    init {
        // The image is read from the file URI built from the path.
        val image = Image(path.toUri().toString())
        imageView.image = image
        imageView.isPreserveRatio = true
        // With the ratio kept and the width fitted to 800, mouse coordinates are in displayed
        // pixels, not source pixels: on a 1600-wide image, a click at x=400 is source pixel 800.
        imageView.fitWidth = 800.0

        // Mettre à jour les coordonnées au passage de la souris
        imageView.setOnMouseMoved { event ->
            val x = event.x
            val y = event.y
            // toInt truncates, so 12.7 is shown as 12.
            coordinatesLabel.text = "X: ${x.toInt()}, Y: ${y.toInt()}"
        }

        // Ajouter un callout en cliquant sur l'image
        imageView.setOnMouseClicked { event ->
            showCalloutEditor(event.x, event.y)
        }

        // Gérer la sélection d'un callout dans la liste
        calloutList.selectionModel.selectedItemProperty().addListener { _, _, selected ->
            // Effacer la sélection précédente
            circlesByCallout.values.forEach { circle ->
                circle.stroke = null
            }
            
            // A null selection (list cleared) leaves every dot without a stroke.
            selected?.let {
                // Trouver le cercle correspondant et appliquer un contour rouge
                circlesByCallout[it]?.apply {
                    stroke = Color.RED
                    strokeWidth = 2.0
                }
            }
        }
    }

    /**
     * The overlay sits above the image in the stack, so dots are drawn with the same coordinates
     * the image clicks report.
     */
    override fun createContentPane(): Node {
        val stackPane = StackPane(imageView, overlayPane)
        val root = VBox(5.0, stackPane, coordinatesLabel)

        val listContainer = VBox(5.0, Label("Callouts:"), calloutList)

        val layout = HBox(10.0, root, listContainer)
        layout.alignment = Pos.CENTER
        layout.padding = Insets(10.0)
        return layout
    }

    override fun createButtons() {
        addCancelButton()
    }

    /**
     * Callouts live only in this dialog, so closing returns nothing from them.
     */
    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    /**
     * A null callout means a new one at x, y. Otherwise the existing callout is edited, and x, y
     * are its own point.
     */
    private fun showCalloutEditor(x: Double, y: Double,callout:Callout?=null) {

            val editorStage = Stage()
            val textField = TextField(if (callout!= null) callout.text else "")
            val positionBox = ChoiceBox<String>().apply {
                items.addAll("left", "right", "top", "bottom")
                // New callouts default to the "right" side.
                selectionModel.select(if (callout!= null) callout.position else "right")
            }

            var okBtn = Button("OK")
            var cancelBtn = Button("Cancel")
            okBtn.setOnAction {
             // Si c'est un nouveau callout
             var c = if (callout==null) Callout(textField.text.trim(), positionBox.selectionModel.selectedItem, x, y) else callout
             c.text = textField.text.trim()
            c.position = positionBox.selectionModel.selectedItem
            if (callout == null ){
                addCallout(c)
            } else {
                moveCircle(c)
                // The default list cells show toString, which does not update by itself when the
                // fields change.
                calloutList.refresh()
            }
            editorStage.close()
            }

            cancelBtn.setOnAction {
                editorStage.close()
            }

            val layout = GridPane().apply {
                hgap = 10.0
                vgap = 10.0
                padding = Insets(10.0)
               
                add(Label("Text:"), 0, 0)
                add(textField, 1, 0)
                add(Label("Position:"), 0, 1)
                add(positionBox, 1, 1)
                add(HBox(10.0,okBtn,cancelBtn), 1, 2)
            }
            editorStage.scene = (Scene(layout))
            // Waits here until OK or Cancel closes the window. No owner or modality is set, so the
            // main dialog stays usable meanwhile.
            editorStage.showAndWait()

       
    }

    private fun addCallout(callout: Callout) {
        calloutList.items.add(callout)
        
        // Ajouter un point sur l'image
        val circle = Circle(5.0, Color.BLUE).apply {
            centerX = callout.x
            centerY = callout.y
        }
        overlayPane.children.add(circle)
        
        // Stocker la correspondance entre le callout et son cercle
        circlesByCallout[callout] = circle

        // Gérer le clic sur un cercle
        circle.setOnMouseClicked { mouseEvent ->
            calloutList.selectionModel.select(callout)
            // The first click of a double click already selected the callout; the second one opens
            // the editor.
            if( mouseEvent.clickCount ==2){
                showCalloutEditor(callout.x, callout.y,callout)

            }
        }
    }

    /**
     * Sets the dot back to the callout's x and y, which cannot change.
     */
    private fun moveCircle(callout: Callout) {
        val circle = circlesByCallout[callout]
        circle?.centerX = callout.x
        circle?.centerY = callout.y
    }
}
