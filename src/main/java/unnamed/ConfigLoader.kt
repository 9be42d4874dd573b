/*
 * Loads a class's bundled .properties resource and its locale-specific variant into one Properties
 * table, then applies inline translations, and serves messages with positional placeholders. All
 * loading happens at construction, so later calls only read the merged table; setLocale affects
 * lookups only, not what was loaded.
 */
package unnamed

import java.util.Properties
import java.util.regex.Matcher
import kotlin.reflect.KClass

open class ConfigLoader(
    private val kClass: KClass<*>
) {

    /**
     * While empty, lookups use only the plain key.
     */
    private var locale: String = ""
    private val values = mutableMapOf<Any, Any>()
    private val properties = Properties()

    init {
        try {
            // Resources resolve relative to kClass's package, and a missing file gives a null
            // stream and is skipped. The locale file is loaded second, so its keys override the
            // base file's.
            kClass.java.getResourceAsStream(kClass.simpleName + ".properties")?.use { stream ->
                loadProperties(properties, stream)
            }
            // load the locale-specific variant, if present
            kClass.java.getResourceAsStream(kClass.simpleName + "_" + AppEnvironment.getLocaleTag() + ".properties")?.use { stream ->
                loadProperties(properties, stream)
            }

            // This runs after both loads, so translations may come from either file and replace
            // plain keys.
            mergeLocalizedProperties()
        } catch (e: Throwable) {
            // Any failure is printed rather than thrown, which keeps whatever was loaded before
            // it.
            e.printStackTrace()
        }
    }


    protected fun getKClass(): KClass<*> = kClass

    protected fun getValues(): MutableMap<Any, Any> = values

    fun getProperties() = properties

    private fun mergeLocalizedProperties() {
        val locale = AppEnvironment.getLocaleTag().replace('-', '_')
        val translations = TranslationParser.extractTranslations(properties, locale)
        translations.forEach { (key, value) -> properties.setProperty(key, value) }
    }

    fun setLocale(locale: String?) {
        if (locale != null) {
            this.locale = locale
        }
    }


    fun getMessage(name: String, vararg arguments: String): String {
            return substitutePlaceholders(name, * arguments)?:name
    }

    fun substitutePlaceholders(key: String, vararg params: String?): String? {
        // With locale "de", a lookup of title tries "title.de" and then "title"; null means
        // neither exists.
        val rawTemplate = if (locale.isNotBlank()) properties.getProperty("$key.$locale")
            ?: properties.getProperty(key)
            ?: return null
        else properties.getProperty(key) ?: return null

        // This replaces :1, :2 and so on with the arguments in order, with null as empty; for "Hi
        // :1, :2" with ("a","b") the result is "Hi a, b".
        return params.foldIndexed(rawTemplate) { i, acc, argument ->
            acc.replace(Regex(":${i + 1}"), Matcher.quoteReplacement(argument ?: ""))
        }
    }

    fun getMessageOrKey(name: String, vararg arguments: String): String {
        return substitutePlaceholders(name, * arguments)?:name
    }

    companion object TranslationParser {

        fun extractTranslations(props: Properties, localeTag: String): List<Pair<String, String>> =
            props.entries.mapNotNull { (rawKey, rawValue) ->
                val key = rawKey as String
                val value = rawValue as String
                if (!key.endsWith(".translate")) return@mapNotNull null
                val baseKey = key.removeSuffix(".translate")
                val translationMap = value
                    .trim()
                    .split(";")
                    .mapNotNull {
                        val colon = it.indexOf(':')
                        if (colon > 0) it.substring(0, colon).trim() to it.substring(colon + 1)
                        else null
                    }
                    .toMap()
                // For greet.translate = "de:Hallo;fr:Salut" with tag "fr", this yields
                // ("greet","Salut"). Segments with nothing before the colon are dropped, a later
                // duplicate tag wins, and a blank translation adds nothing.
                translationMap[localeTag]?.takeIf { it.isNotBlank() }?.let { baseKey to it }
            }
    }

}
