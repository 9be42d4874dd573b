package unnamed

import com.alravia.dbschema.schema.Project

/** Who runs a schema import (CancellableTask): it shows its progress, decides cancelling and gets the result. */
interface ImportOwner {
    fun isCancelled(): Boolean

    fun showProgress(message: String)

    fun onCompleted(result: Project, details: String)

    companion object {
        @JvmStatic
        fun showProgress(owner: ImportOwner, message: String) = owner.showProgress(message)

        @JvmStatic
        fun onCompleted(owner: ImportOwner, result: Project, details: String) = owner.onCompleted(result, details)
    }
}
