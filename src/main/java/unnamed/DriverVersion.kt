package unnamed

/** A piece of a driver version: a number (IntDriverVersionPart) or, where it holds letters, its text. */
open class DriverVersionPart(val text: String?) : Comparable<DriverVersionPart> {

    /** Numbers compare by value and rank above text; text compares alphabetically. */
    override fun compareTo(other: DriverVersionPart): Int = when {
        this is IntDriverVersionPart && other is IntDriverVersionPart -> value.compareTo(other.value)
        this is IntDriverVersionPart -> 1
        other is IntDriverVersionPart -> -1
        else -> text.orEmpty().compareTo(other.text.orEmpty(), ignoreCase = true)
    }

    override fun equals(other: Any?): Boolean = other is DriverVersionPart && other !is IntDriverVersionPart && text.equals(other.text, ignoreCase = true)

    override fun hashCode(): Int = text.orEmpty().lowercase().hashCode()

    override fun toString(): String = text.orEmpty()
}

/**
 * A driver version like "42.7.4" or "3.5.1-rc": its pieces split at '.', '-' and '_', compared piece
 * by piece; where one version is the start of the other, the longer one is newer.
 */
class DriverVersion private constructor(private val text: String, val parts: List<DriverVersionPart>) : Comparable<DriverVersion> {

    override fun compareTo(other: DriverVersion): Int {
        for (i in 0 until minOf(parts.size, other.parts.size)) {
            val c = parts[i].compareTo(other.parts[i])
            if (c != 0) return c
        }
        return parts.size.compareTo(other.parts.size)
    }

    override fun equals(other: Any?): Boolean = other is DriverVersion && parts == other.parts

    override fun hashCode(): Int = parts.hashCode()

    override fun toString(): String = text

    companion object {
        @JvmStatic
        fun parse(text: String): DriverVersion = DriverVersion(text.trim(), text.trim().split('.', '-', '_').filter { it.isNotEmpty() }
            .map { part -> part.toIntOrNull()?.let { IntDriverVersionPart(it) } ?: DriverVersionPart(part) })
    }
}

/** Orders the rows of the update list by database name. */
class DriverVersionComparator : Comparator<DriverVersions> {
    override fun compare(a: DriverVersions, b: DriverVersions): Int = a.dbId.compareTo(b.dbId, ignoreCase = true)
}
