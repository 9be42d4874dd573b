/*
 * Holds no state itself: the watch service and counter are read and written through Workspace2's
 * class-level accessors.
 */
package unnamed

import java.nio.file.WatchService

class WatchState private constructor() {

    private val watchService: WatchService
        get() = Workspace2.getWatchServiceDelegate().value

    var watchCounter: Int
        get() = Workspace2.getWatchCounter()
        set(value) {
            Workspace2.setWatchCounter(value)
        }
}
