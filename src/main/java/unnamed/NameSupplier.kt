package unnamed

/** Gives a name each time it is asked, so the name may change between calls. */
abstract class NameSupplier {
    abstract fun getName(): String?
}
