package unnamed

import javafx.scene.control.ComboBox

/** The drop-down of one connection parameter: its values come from the database or the driver, or are typed. */
open class ComboBoxBaseEx : ComboBox<Any>()
