/*
 * Opens the quick tour dialog only when the always-show setting is on and the tour has neither
 * been shown 7 times nor reached its end.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.tips.tips.QuickTour
import javafx.scene.Scene

object UsageTips {

    fun showUsageTips(scene: Scene) {
        if (!Configuration.alwaysShowUsageTips.get()) {
            return
        }
        val tour = QuickTour(QuickTourType.QuickTour, false)
        if (tour.wasShownAtLeast(7) || tour.hasReachedEnd()) {
            return
        }
        QuickTourDialog(scene, tour)
    }

}
