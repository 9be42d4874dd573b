package unnamed

import javafx.scene.control.DatePicker
import javafx.util.converter.LocalDateStringConverter
import java.time.format.DateTimeFormatter

/** The date field of a cell being edited: a date picker that takes its date from the text as it is typed (yyyy-mm-dd). */
class FocusableControl : DatePicker() {
    init {
        converter = LocalDateStringConverter(DateTimeFormatter.ISO_LOCAL_DATE, null)
    }

    companion object {
        /** Takes the typed text as the date, when it is one. */
        @JvmStatic
        fun takeTypedDate(control: FocusableControl) {
            runCatching { control.converter.fromString(control.editor.text) }.getOrNull()?.let { control.value = it }
        }
    }
}
