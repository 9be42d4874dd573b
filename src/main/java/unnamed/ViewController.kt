package unnamed

/** Something the close, confirm and exit keys bring up to date. */
interface ViewController {
    fun update()
}
