/*
 * Groups settings. child registers a setting and returns it, and load and save pass over the
 * children in the order they were registered. The group counts as default only when every child
 * does, which is also true when it has none, and it holds no value of its own.
 */
package unnamed

import java.util.Properties

/**
 * A group of settings, loaded and saved together.
 */
open class HeaderItem(header: HeaderItem?, key: String) : Setting(header, key, HeaderItem::class.java) {
    protected val children = mutableListOf<Setting>()

    fun settings(): List<Setting> = children

    fun <T : Setting> child(setting: T): T = setting.also { children += it }

    override fun load(props: Properties, update: Boolean) = children.forEach { it.load(props, update) }

    override fun save(props: Properties, update: Boolean) = children.forEach { it.save(props, update) }

    override fun isDefault(): Boolean = children.all { it.isDefault() }

    override fun getRawValue(): Any? = null

    override fun setRawValue(v: Any?) {}
}
