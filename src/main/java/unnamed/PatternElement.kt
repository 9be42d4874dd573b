package unnamed

/**
 * A piece of a completion pattern: a token, a group of branches or a branch. Tokens and groups
 * collect elements; branches enable and render. The paired names ([next]/[nextElement],
 * [text]/[placeholder], [flatten]/[render], [isWildcard]/[isOptional]) each answer for the other,
 * so a piece overrides one of a pair.
 */
interface PatternElement {
    fun text(): String = placeholder()

    fun placeholder(): String = text()

    operator fun next(): PatternElement? = nextElement()

    fun nextElement(): PatternElement? = next()

    fun flatten(): String = render()

    fun render(): String = flatten()

    val isWildcard: Boolean get() = isOptional

    val isOptional: Boolean get() = isWildcard

    fun addElement(element: Element) {}

    fun setValue(value: Element) {}

    fun reset() {}

    fun mark() {}

    fun enable() {}

    fun disable() {}
}
