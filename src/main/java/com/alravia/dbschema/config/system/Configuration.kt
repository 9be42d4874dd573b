package com.alravia.dbschema.config.system

import unnamed.PreferenceStore

/**
 * The program's settings, kept in the preference store under their keys.
 */
object Configuration {

    class Value(private val key: String, private val defaultValue: String? = null) {
        fun hasValue(): Boolean = !PreferenceStore.getString(key).isNullOrEmpty()
        fun isSet(): Boolean = !effectiveValue.isNullOrEmpty()
        fun isNotEmpty(): Boolean = isSet()
        fun isEnabled(): Boolean = effectiveValue.toBoolean()
        fun getValue(): String? = effectiveValue
        fun value(): String? = effectiveValue
        fun stringValue(): String = effectiveValue ?: ""
        fun setValue(value: Any?) = if (value == null) PreferenceStore.remove(key) else PreferenceStore.setString(key, value.toString())
        fun getIntValue(): Int = effectiveValue?.toIntOrNull() ?: 0
        val effectiveValue: String? get() = PreferenceStore.getString(key)?.takeIf { it.isNotEmpty() } ?: defaultValue
    }

    /** A setting read as a type of its own (a flag, a text, an enum). */
    class Typed<T>(private val key: String, private val defaultValue: T, private val parse: (String) -> T) {
        val value: T get() = PreferenceStore.getString(key)?.takeIf { it.isNotEmpty() }?.let(parse) ?: defaultValue
        fun get(): T = value
        fun value(): T = value
    }

    /** While set, nothing is sent to a database. */
    @JvmStatic val readOnly = Typed("readOnly", false) { it.toBoolean() }
    @JvmStatic val readOnlyMessage = Typed("readOnlyMessage", "The application is in read-only mode: no statement is sent to the database.") { it }
    @JvmStatic val scriptSplitter = Typed<Any>("scriptSplitter", unnamed.SplitMode.LEXER) { unnamed.SplitMode.valueOf(it) }
    /** Whether the data browser shows a column of row numbers. */
    @JvmStatic val showRowNumber = Typed("showRowNumber", true) { it.toBoolean() }

    @JvmStatic val useWindowsTrustStore = Value("useWindowsTrustStore", "false")
    @JvmStatic val trustStore = Value("trustStore")
    @JvmStatic val trustStorePassword = Value("trustStorePassword")
    /** 0 no proxy, 1 HTTP, 2 HTTPS, 3 SOCKS. */
    @JvmStatic val proxyType = Value("proxyType", "0")
    @JvmStatic val proxyHost = Value("proxyHost")
    @JvmStatic val proxyPort = Value("proxyPort")
    @JvmStatic val proxyUser = Value("proxyUser")
    @JvmStatic val proxyPassword = Value("proxyPassword")
    /** The language tag of the texts; empty for the system's. */
    @JvmStatic val locale = Value("locale")
    @JvmStatic val showRenewalMessage = Value("showRenewalMessage", "true")
    /** Whether project windows show the AI assistant. */
    @JvmStatic val enableAi = Value("enableAi", "true")
    /** Whether the usage tips show at start; kept in the settings tree. */
    @JvmStatic val alwaysShowUsageTips get() = unnamed.AppSettings.alwaysShowUsageTips
    /** Sent first in every AI conversation. */
    @JvmStatic val aiSystemMessage = Value("aiSystemMessage")
    /** Words the user wants quoted as names in every database, comma separated. */
    @JvmStatic val reservedKeywords = Value("reservedKeywords")

    /** A whole-number setting. */
    class LongValue(private val key: String, private val defaultValue: Long) {
        fun getValue(): Long = PreferenceStore.getString(key)?.trim()?.toLongOrNull() ?: defaultValue
    }

    /** The most rows the test-data generator sends in one batch, and the longest it collects rows for one. */
    @JvmStatic val maxRowsPerChunk = LongValue("maxRowsPerChunk", 1000)
    @JvmStatic val maxMillisPerChunk = LongValue("maxMillisPerChunk", 1000)
}
