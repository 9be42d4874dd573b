/*
 * Starts the JavaFX application by launching MainApplication with the given arguments.
 */
package unnamed

import javafx.application.Application

public object StartupLauncher {

    @JvmStatic
    public fun main(args: Array<String>) {
        Application.launch(MainApplication::class.java, *args)
    }

}
