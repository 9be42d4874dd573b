package unnamed

/** The files opened before, kept under a key of their own ("SQLEditor"). */
typealias RecentFiles = BrowserLauncher.FileHistory
