package unnamed

/** The icons under the name WelcomePane uses. */
typealias AppIcons = Icons
