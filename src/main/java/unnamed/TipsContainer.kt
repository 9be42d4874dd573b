package unnamed

/** A guide the QuickTourDialog shows: its title is the key's text in QuickTourDialog.properties. */
interface TipsContainer {
    fun key(): String

    /** The guide's HTML pages in order: `tips/<key>1.html`, `tips/<key>2.html`, … up to the first missing one. */
    fun pages(): List<String> = generateSequence(1) { it + 1 }.map { HtmlResources.imageLocator.locate("${key()}$it.html") }
        .takeWhile { it != null }.map { it!!.readText() }.toList()
}

typealias TourType = QuickTourType

enum class QuickTourType { QuickTour }
