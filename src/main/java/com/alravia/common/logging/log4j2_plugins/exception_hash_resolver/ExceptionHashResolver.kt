/*
 * Writes the ExceptionHashCalculator fingerprint as a JSON string for events that carry a
 * throwable. isResolvable is false for events without one, and resolve writes JSON null if it is
 * called anyway.
 */
package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.layout.template.json.resolver.EventResolver
import org.apache.logging.log4j.layout.template.json.util.JsonWriter

class ExceptionHashResolver : EventResolver {

    override fun isResolvable(event: LogEvent): Boolean =
        event.thrown != null

    override fun resolve(event: LogEvent, writer: JsonWriter) {
        val thrown: Throwable = event.thrown ?: run {
            writer.writeNull()
            return
        }
        writer.writeString(ExceptionHashCalculator.calculate(thrown))
    }
}
