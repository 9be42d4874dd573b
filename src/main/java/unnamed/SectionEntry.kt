package unnamed

/** An entry of a Section. */
internal class SectionEntry(val section: Section, val type: String?, val name: String, val index: Int, val path: String?, val label: String?)
