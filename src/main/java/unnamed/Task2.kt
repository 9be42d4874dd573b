package unnamed

/** A unit of work on a database session: run does it, close frees what it holds. */
abstract class Task2 : Runnable, AutoCloseable {
    abstract override fun run()

    abstract override fun close()
}
