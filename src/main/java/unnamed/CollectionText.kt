package unnamed

/**
 * Returns true when this collection is not empty, both collections have the same
 * size and their elements, compared in order as text, are equal ignoring case.
 */
@JvmName("sameTextElements")
fun Collection<*>.sameTextElements(other: Collection<*>): Boolean {
    // An empty receiver never matches, even when the other collection is empty too.
    return if (this.isEmpty()) {
        false
    } else if (this.size != other.size) {
        false
    } else {
        val i1 = this.iterator()
        val i2 = other.iterator()
        while (i1.hasNext()) {
            val e1 = i1.next()
            val e2 = i2.next()
            // A null element turns into the text "null" here, so it matches a non-null element
            // whose text is "null" in any case.
            if (!e1.toString().equals(e2.toString(), true)) {
                return false
            }
        }
        true
    }
}
