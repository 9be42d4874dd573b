/*
 * Offers a choice between logical and physical design, shown as two features in a grid, plus a
 * quick-tour link. Each design action first dismisses this dialog. It then queues, through
 * Platform.runLater, the opening of a DesignViewDialog on the same scene with a boolean flag and a
 * name. learnMore opens the tour without dismissing anything.
 */
package unnamed

import com.alravia.dbschema.tips.tips.QuickTour

import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.Scene

class DesignTypeDialog(private val scene: Scene) : ResultDialog(scene.window) {

    override fun createContentPane(): Node {
        val featureGrid = FeatureGrid()
            .addFeature(rx.feature("logicalDesign"))
            .addFeature(rx.feature("physicalDesign"))
            .also { it.setPrefWidth(920.0) }
        return featureGrid
    }

    @ActionBinding
    fun logicalDesign() {
        close()
        // runLater runs the new dialog only after the current action handler has returned to the
        // FX event loop.
        Platform.runLater { openLogicalDialog(this) }
    }

    @ActionBinding
    fun physicalDesign() {
        // This action calls hide, while logicalDesign calls close.
        hide()
        Platform.runLater { openPhysicalDialog(this) }
    }

    @ActionBinding
    fun learnMore() {
        QuickTourDialog(dialogPane.scene, QuickTour(QuickTourType.QuickTour, true))
    }

    override fun createButtons() {
        addCloseButton()
    }

    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    companion object {
        private fun openLogicalDialog(dialog: DesignTypeDialog) {
            DesignViewDialog(dialog.scene, true, "logical").showDialog()
        }

        private fun openPhysicalDialog(dialog: DesignTypeDialog) {
            DesignViewDialog(dialog.scene, false, "physical").showDialog()
        }
    }
}
