package unnamed

// Walks up the parent chain until the enclosing DebugConfig is found.
fun findRootProperty(property: Setting): DebugConfig {
    var current: Setting = property
    while (current.header != null && current !is DebugConfig) {
        current = current.header as Setting
    }
    // The loop also stops at a top with no parent, which is then rejected here.
    if (current !is DebugConfig) {
        throw IllegalStateException("The property does not have a root property." + "class=[" + property.javaClass.name + "], " + "id=[" + property.key + "]")
    }
    return current
}
