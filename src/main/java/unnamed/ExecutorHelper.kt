/*
 * Provides UI helpers. It hands out shared objects held by MessageBundle, builds icon nodes,
 * installs tooltips and places a tooltip near its control while keeping it on screen.
 * installTooltip chooses plain text or an HtmlLabel graphic and attaches enter and exit handlers.
 * showTooltipNearControl first shows the tooltip off screen to measure it, then positionTooltip
 * works out the final coordinates and shows it there.
 */
package unnamed

import java.util.Locale
import java.util.Optional
import java.util.concurrent.ExecutorService
import java.util.regex.Pattern
import javafx.geometry.Bounds
import javafx.geometry.Rectangle2D
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Control
import javafx.scene.control.Tooltip
import javafx.stage.Screen
import javafx.util.Duration
import kotlin.math.max

object ExecutorHelper {

    fun getExecutor(): ExecutorService {
        return MessageBundle.executorService()
    }

    @JvmStatic
    fun findResource(resourceName: String): Optional<*> {
        // The resource is only checked for with the context class loader, and only when it is
        // found is its name passed to DBS25Icons.load.
        return if (Thread.currentThread().contextClassLoader.getResource(resourceName) != null) {
            Optional.of(DBS25Icons.load(resourceName))
        } else Optional.empty<Any?>()
    }

    @JvmStatic
    fun createPrimaryNode(): Node {
        return AppContext.primaryIcon().toNode(CssStyles.iconStyle())
    }

    fun createSecondaryNode(): Node {
        return AppContext.secondaryIcon().toNode(CssStyles.iconStyle())
    }

    /**
     * The type is added before lookupButton because the button is looked up from the type; the
     * non-null assertion throws if no button exists for it.
     */
    private fun addButton(dialog: AlertBuilder, type: ButtonType, text: String) {
        dialog.buttonTypes.add(type)
        val button = dialog.dialogPane.lookupButton(type)!! as Button
        button.text = text
        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the button's minimum width follows its
        // preferred width and the new text is not cut short.
        button.minWidth = Double.NEGATIVE_INFINITY
    }

    fun getPattern(): Pattern {
        return MessageBundle.pattern()
    }

    /**
     * Returns the current display size mode.
     */
    fun getSizeMode(): DisplaySize {
        return MessageBundle.displaySize()
    }

    fun getScaleFactor(): Double {
        // Large maps to 1.0 and every other mode maps to 0.75.
        return if (getSizeMode() == DisplaySize.Large) 1.0 else 0.75
    }

    /**
     * Oppretter en ny tooltip-instans og installerer den på kontrollen.
     */
    fun installTooltip(control: Control, text: String?, iconAdventsTooltip: Boolean = false) {
        // Null, empty or whitespace-only text installs nothing, and the control's existing
        // handlers and styles are left unchanged.
        if (text == null || text.isBlank()) return

        if (iconAdventsTooltip) control.styleClass.add("tooltip-icon")
        val tooltip = Tooltip()
        tooltip.isHideOnEscape = true
        tooltip.showDelay = Duration.ZERO

        // The HTML check ignores leading whitespace and case, so "  <HTML>x" takes the HTML
        // branch; HtmlLabel still receives the untrimmed text.
        val trimmed = text.trimStart().lowercase(Locale.ROOT)
        if (trimmed.startsWith("<html>")) {
            val r = HtmlLabel(text, false)
            r.minWidth = Double.NEGATIVE_INFINITY
            tooltip.graphic = r
            tooltip.text = null
            tooltip.contentDisplay = ContentDisplay.BOTTOM
        } else {
            tooltip.text = text
            tooltip.graphic = null
        }

        // These assignments replace any mouse enter and exit handlers the control already had
        // rather than adding to them.
        control.onMouseEntered = TooltipShowHandler(tooltip, control)
        control.onMouseExited = TooltipHideHandler(tooltip)
    }

    /**
     * Returns without showing anything if the pointer has already left the control, or if the
     * control has no screen position (localToScreen returns null).
     */
    internal fun showTooltipNearControl(tooltip: Tooltip, control: Control) {
        if (!control.isHover) return
        val bounds = control.localToScreen(control.boundsInLocal) ?: return

        // Zero-size bounds are widened to 1 so the screen lookup still matches; if no screen
        // matches, the primary screen's visual bounds are used.
        val screen = Screen.getScreensForRectangle(
            bounds.minX,
            bounds.minY,
            max(1.0, bounds.width),
            max(1.0, bounds.height)
        ).firstOrNull()

        val visual = screen?.visualBounds ?: Screen.getPrimary().visualBounds

        // Må vise/måle tooltip for å få korrekte mål/stil, men må unngå at den blinker synlig i feil posisjon.
        tooltip.show(control, -10_000.0, -10_000.0)

        val ph = max(tooltip.height, 1.0)
        val pw = max(tooltip.width, 1.0)
        // Hover is checked again after the measuring show, so a tooltip whose control lost hover
        // in the meantime is hidden instead of placed.
        if (!control.isHover) {
            tooltip.hide()
            return
        }

        positionTooltip(tooltip, control, bounds, visual, pw, ph)
    }

    /**
     * Simpel logikk for å unngå å vise toolTip utenfor.
     */
    private fun positionTooltip(
        tooltip: Tooltip, control: Control, controlBounds: Bounds,
        screenBounds: Rectangle2D, w: Double, h: Double
    ) {

        // above is the gap between the control and the tooltip, and screenPadding is the margin
        // kept from the screen edges.
        val above = 12.0
        val screenPadding = 8.0

        // 3) Velg Y med fallbackordre (under -> over -> klem i skjerm)
        val spaceBelow = screenBounds.maxY - controlBounds.maxY - above - screenPadding
        val spaceAbove = controlBounds.minY - screenBounds.minY - above - screenPadding

        // Example: screen 0..1080, control minY 970 and maxY 1000, h 100: spaceBelow =
        // 1080-1000-12-8 = 60 is too small, and spaceAbove = 970-12-8 = 950 fits, so y =
        // 970-100-12 = 858.
        val y = if (spaceBelow >= h) {
            controlBounds.maxY + above
        } else if (spaceAbove >= h) {
            controlBounds.minY - h - above
        } else {

            // When neither side fits, the tooltip is pinned to the screen edge on the side with
            // more room.
            if (spaceBelow >= spaceAbove) screenBounds.maxY - h - screenPadding
            else screenBounds.minY + screenPadding
        }

        // 4) Klem X slik at tooltip ikke kryper utenfor skjermbredden
        val x = controlBounds.minX
            .coerceIn(screenBounds.minX + screenPadding, screenBounds.maxX - w - screenPadding)


        // x starts at the control's left edge and is clamped to the margins; for a screen of
        // 0..1920, w 300 and minX 1800, x = 1920-300-8 = 1612.
        tooltip.show(control, x, y)
    }
}
