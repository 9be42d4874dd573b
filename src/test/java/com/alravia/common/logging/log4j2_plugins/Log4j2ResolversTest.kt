/*
 * Checks the JSON lines written by the logging setup. The first test goes through the real
 * configuration: it reloads log4j2.xml, logs an exception and reads the matching line back from
 * app.log, then compares the commit and build time fields with what GitBuildInfoLoader reports.
 * The second test skips the logger and builds a JsonTemplateLayout straight from the classpath
 * event template, so hand-made events can be serialized and their exceptionHash fields compared.
 * Both tests read fields through the private JsonObject.string helper.
 */
package com.alravia.common.logging.log4j2_plugins

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.config.DefaultConfiguration
import org.apache.logging.log4j.core.impl.Log4jLogEvent
import org.apache.logging.log4j.layout.template.json.JsonTemplateLayout
import org.apache.logging.log4j.message.SimpleMessage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import unnamed.AppPaths
import unnamed.GitBuildInfoLoader
import unnamed.LogWrapper
import java.nio.file.Files

class Log4j2ResolversTest {

    @Test
    fun aLoggedExceptionLeavesAJsonLineWithItsHashAndTheBuild() {
        // Read log4j2.xml afresh, so the file appender follows the app.home of this run.
        (LogManager.getContext(false) as LoggerContext).reconfigure()
        // The nanoTime suffix makes this line unique, because app.log keeps lines from earlier
        // runs and tests in the same file.
        val marker = "resolver-test-${System.nanoTime()}"
        LogWrapper(LogManager.getLogger(Log4j2ResolversTest::class.java)).error(IllegalStateException("boom")) { marker }

        // last throws NoSuchElementException when no line carries the marker, so a line that was
        // never written fails here.
        val line = Files.readAllLines(AppPaths.root().resolve("logs/app.log")).last { it.contains(marker) }
        val json = Json.parseToJsonElement(line).jsonObject
        assertEquals("java.lang.IllegalStateException", json.string("exception"))
        assertTrue(json.string("exceptionHash").matches(Regex("[0-9A-Za-z]+")), line)
        val build = GitBuildInfoLoader.buildInfo
        // Exactly 40 lowercase hex characters are required, so a placeholder or shortened commit
        // in git.properties fails this check.
        assertTrue(build.commitHash.matches(Regex("[0-9a-f]{40}")), "git.properties made by the build: ${build.commitHash}")
        assertEquals(build.commitHash, json.string("commit"))
        assertEquals(build.buildTimestampUtc.toString(), json.string("buildTime"))
        // 1970 is the Unix epoch year, so this rejects a build time left at timestamp zero.
        assertNotEquals(1970, build.buildTimestampUtc.year)
    }

    @Test
    fun exceptionsFromTheSamePlaceShareAHash() {
        // Because the layout gets a bare DefaultConfiguration, this test depends only on the event
        // template file and not on log4j2.xml or any appender.
        val layout = JsonTemplateLayout.newBuilder()
            .setConfiguration(DefaultConfiguration())
            .setEventTemplateUri("classpath:log4j2-event-template.json")
            .build()
        fun logged(thrown: Throwable?): JsonObject = Json.parseToJsonElement(layout.toSerializable(
            Log4jLogEvent.newBuilder().setMessage(SimpleMessage("m")).setThrown(thrown).build())).jsonObject

        // Both throwables come from the same throw line in failHere, reached from the same lambda,
        // so their stack traces match. The throwable on the next line is created at a different
        // spot.
        val (first, second) = List(2) { failHere() }
        val elsewhere = IllegalStateException("boom")
        assertEquals(logged(first).string("exceptionHash"), logged(second).string("exceptionHash"))
        assertNotEquals(logged(first).string("exceptionHash"), logged(elsewhere).string("exceptionHash"))
        // An event without a throwable must leave the key out entirely rather than write an empty
        // or null hash.
        assertFalse(logged(null).containsKey("exceptionHash"))
    }

    /**
     * error() throws IllegalStateException. Catching it here returns a throwable whose stack trace
     * always starts at this same line.
     */
    private fun failHere(): Throwable = try { error("boom") } catch (e: IllegalStateException) { e }

    /**
     * getValue throws when the key is absent, and content gives the primitive's text without JSON
     * quotes.
     */
    private fun JsonObject.string(key: String) = getValue(key).jsonPrimitive.content
}
