/*
 * Exposes the application data directory from AppPaths as a File; the class is never instantiated.
 */
package unnamed

import java.io.File

class DataDirectory private constructor() {
    companion object {


        fun getDataDirectory(): File = AppPaths.dataDirectory().toFile();
    }
}
