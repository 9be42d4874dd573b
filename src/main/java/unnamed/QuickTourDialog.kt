package unnamed

import com.alravia.dbschema.tips.tips.QuickTour
import javafx.scene.Scene
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination

typealias TipsWindow = QuickTourDialog

/**
 * Shows a guide (the quick tour or the tips) over the scene as soon as it is made.
 */
class QuickTourDialog(scene: Scene, private val tips: TipsContainer) : BaseDialog(scene.window) {

    init {
        // counted for QuickTour.wasShownAtLeast / hasReachedEnd
        PreferenceStore.putInt("tour.${tips.key()}.shown", PreferenceStore.getInt("tour.${tips.key()}.shown") + 1)
        setOnHidden { PreferenceStore.putBoolean("tour.${tips.key()}.end", true) }
        showDialog()
    }

    override fun createContentPane() = rx.createLabel(tips.key()).apply { prefWidth = 560.0 }

    override fun createButtons() = addCloseButton()

    override fun apply(): DialogResult = DialogResult.CLOSE

    companion object {
        /** F1 in the scene opens the quick tour. */
        @JvmStatic
        fun install(scene: Scene) {
            scene.accelerators[KeyCodeCombination(KeyCode.F1)] = Runnable { QuickTourDialog(scene, QuickTour(QuickTourType.QuickTour, true)) }
        }
    }
}
