/*
 * Writes one build-info value into a JSON log template field. The constructor reads the required
 * "field" setting once and maps it to a FieldName. Each resolve call then reads
 * GitBuildInfoLoader.buildInfo and writes either the commit hash or the build timestamp as a JSON
 * string. isResolvable is always true, so every event gets the field.
 */
package com.alravia.common.logging.log4j2_plugins.build_info_resolver

import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.layout.template.json.resolver.EventResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig
import org.apache.logging.log4j.layout.template.json.util.JsonWriter
import unnamed.GitBuildInfo
import unnamed.GitBuildInfoLoader

/**
 * Resolves the build information for the containing application at the build time.
 *
 * @see GitBuildInfoLoader
 */
class BuildInfoResolver(config: TemplateResolverConfig) : EventResolver {

    /**
     * Construction fails with IllegalArgumentException when "field" is absent or
     * FieldName.getByCode returns null for it, so a bad template is rejected when it is
     * configured, not on each event.
     */
    private val fieldName: FieldName = (config
        .getString("field")
        ?: throw IllegalArgumentException("Property 'field' is required."))
        .let { FieldName.getByCode(it) ?: throw IllegalArgumentException("invalid field name [$it]") }

    override fun isResolvable(event: LogEvent): Boolean = true

    override fun resolve(event: LogEvent, writer: JsonWriter) {
        val w = GitBuildInfoLoader.buildInfo
        when (fieldName) {
            FieldName.COMMIT_HASH -> writeCommitHash(w, writer)
            FieldName.BUILD_TIMESTAMP_UTC -> writeBuildTimestampUtc(w, writer)
        }
    }

    private fun writeCommitHash(w: GitBuildInfo, writer: JsonWriter) {
        writer.writeString(w.commitHash)
    }

    private fun writeBuildTimestampUtc(w: GitBuildInfo, writer: JsonWriter) {
        // The timestamp is written with toString, so its text format is whatever that type's
        // toString produces.
        writer.writeString(w.buildTimestampUtc.toString())
    }

}
