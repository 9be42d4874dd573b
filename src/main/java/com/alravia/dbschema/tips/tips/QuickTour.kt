package com.alravia.dbschema.tips.tips

import unnamed.HtmlResources
import unnamed.PreferenceStore
import unnamed.QuickTourType
import unnamed.TipsContainer

/** The tour of the given type; restart shows it from its first step. */
class QuickTour(private val type: QuickTourType, val restart: Boolean) : HtmlResources {
    override fun key(): String = type.name.replaceFirstChar { it.lowercase() }

    /** True once QuickTourDialog has shown this tour [times] times. */
    fun wasShownAtLeast(times: Int): Boolean = PreferenceStore.getInt("tour.${key()}.shown") >= times

    /** True once the tour was read to its end (its dialog closed). */
    fun hasReachedEnd(): Boolean = PreferenceStore.getBoolean("tour.${key()}.end", false)
}
