package unnamed

import com.alravia.dbschema.schema.Project

/** Who runs a reading of the selected schemas from the database (CancellableSelectionTask): it shows its progress, decides cancelling and gets the result. */
interface RefreshOwner {
    fun isCancelled(): Boolean

    fun showProgress(message: String)

    fun onCompleted(result: Project, details: String)

    companion object {
        @JvmStatic
        fun showProgress(owner: RefreshOwner, message: String) = owner.showProgress(message)

        @JvmStatic
        fun onCompleted(owner: RefreshOwner, result: Project, details: String) = owner.onCompleted(result, details)
    }
}
