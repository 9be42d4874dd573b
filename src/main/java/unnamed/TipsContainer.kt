package unnamed

/** A guide the QuickTourDialog shows: its texts are the key's in QuickTourDialog.properties. */
interface TipsContainer {
    fun key(): String
}

typealias TourType = QuickTourType

enum class QuickTourType { QuickTour }
