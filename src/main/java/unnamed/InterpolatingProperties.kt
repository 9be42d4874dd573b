/*
 * A Properties table whose getProperty fills in values from a second table. Every other member
 * reads the stored entries unchanged.
 */
package unnamed

import java.util.Properties
import java.util.regex.Matcher

class InterpolatingProperties(private val delegate: Properties?) : Properties() {

    override fun getProperty(key: String): String? {
        var value = super.getProperty(key)
        if (value != null && delegate != null) {
            for (name in delegate.stringPropertyNames()) {
                val dValue = delegate.getProperty(name)
                // For each delegate name, both $name and ${name} are replaced; with home=/opt,
                // "${home}/bin" becomes "/opt/bin".
                value = value.replace(Regex("\\\$" + name), Matcher.quoteReplacement(dValue))
                value = (value as String).replace(Regex("\\\$\\{" + name + "\\}"), Matcher.quoteReplacement(dValue))
            }
        }
        return value
    }


    override val size: Int
        get() = super.size

    override val keys: MutableSet<Any>
        get() = super.keys

    override val values: MutableCollection<Any>
        get() = super.values


    override val entries: MutableSet<MutableMap.MutableEntry<Any, Any>>
        get() = super.entries

}
