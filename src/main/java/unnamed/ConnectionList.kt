package unnamed

/** A list of connections whose double click edits the picked one (ConnectionDoubleClickHandler). */
interface ConnectionList {
    fun editConnection()
}
