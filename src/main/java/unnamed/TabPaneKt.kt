/*
 * Tags a tab pane with one of two floating style classes.
 */
package unnamed

import javafx.scene.control.TabPane

fun TabPane.makeFloating() {
    styleClass += "floating"
}

fun TabPane.makeFloatingOnDark() {
    styleClass += "floating-on-dark"
}
