/*
 * Starts the JavaFX application with MainApplication, passing the command-line arguments through
 * unchanged.
 */
package unnamed

import javafx.application.Application

object AppLauncher {
    @JvmStatic
    fun launch(args: Array<String>) {
        Application.launch(MainApplication::class.java, *args)
    }
}
