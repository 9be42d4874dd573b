package unnamed

/** Icon images loaded from the class path, as IconLoader does. */
typealias DBS25Icons = IconLoader
