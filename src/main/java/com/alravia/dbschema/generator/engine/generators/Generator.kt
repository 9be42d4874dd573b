package com.alravia.dbschema.generator.engine.generators

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.GeneratorTable
import java.util.Random

/**
 * Makes the values of one column of the test-data generator. Its definition is a record of
 * `name=value` properties separated by `;`, each handed to addProperty.
 */
abstract class Generator(protected val column: Int, length: Int) {

    private val random = Random()

    fun random(): Random = random

    fun parseProperties(record: String) {
        for (part in record.split(';')) {
            val at = part.indexOf('=')
            if (at > 0) addProperty(part.substring(0, at).trim(), part.substring(at + 1), column)
        }
    }

    open fun addProperty(name: String, pattern: String, column: Int) {}

    abstract fun generate(generatorTable: GeneratorTable?, column: Column?): Any?
}
