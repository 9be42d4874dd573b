package unnamed

/** The icons of the query builder's units. */
class IconSet private constructor() {
    fun tableIcon(): Icon = Icon("table")

    companion object {
        @JvmStatic
        val instance = IconSet()
    }
}
