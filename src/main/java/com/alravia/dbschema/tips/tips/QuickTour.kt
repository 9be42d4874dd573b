package com.alravia.dbschema.tips.tips

import unnamed.QuickTourType
import unnamed.TipsContainer

/** The tour of the given type; restart shows it from its first step. */
class QuickTour(private val type: QuickTourType, val restart: Boolean) : TipsContainer {
    override fun key(): String = type.name.replaceFirstChar { it.lowercase() }
}
