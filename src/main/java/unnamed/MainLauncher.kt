package unnamed

import javafx.application.Application

public object MainLauncher {

    @JvmStatic
    public fun main(args: Array<String>) {
        // The UI scale chosen in the View menu, read before the toolkit starts (JavaFX takes it only then).
        PreferenceStore.getString("UIScaling")?.let { scale -> listOf("glass.gtk.uiScale", "glass.win.uiScale").forEach { System.setProperty(it, scale) } }
        // Forwards the command-line arguments unchanged; launch returns only after the application
        // exits.
        Application.launch(MainApplication::class.java, *args)
    }

}
