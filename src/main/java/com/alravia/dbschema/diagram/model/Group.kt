package com.alravia.dbschema.diagram.model

import javafx.scene.paint.Color
import unnamed.DoubleRect
import unnamed.TextMetrics

/**
 * A named, tinted area of a drawing that holds some of its depicts.
 */
open class Group(var name: String?, val position: DoubleRect, val color: Color?) {

    val depicts: MutableList<Depict> = ArrayList()

    val nameWidth: Double
        get() = TextMetrics.widthOf(name)
}
