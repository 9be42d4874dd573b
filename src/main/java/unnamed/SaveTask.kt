/*
 * Saves the owner's project in a background task, then reports success or shows the exception's
 * localized message as an error.
 */
package unnamed

import javafx.concurrent.Task

class SaveTask internal constructor(private val owner: Workspace2) : Task<Unit>() {

    protected fun save() {
        updateMessage("Saving...")
        owner.saveProject()
    }

    override fun succeeded() {
        owner.messages().onSaved()
    }

    override fun failed() {
        owner.messages().showError(owner, exception.localizedMessage, exception)
    }

    override fun call() {
        save()
    }
}
