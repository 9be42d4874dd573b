package com.alravia.dbschema.dbms

import com.alravia.dbschema.config.system.Configuration
import java.util.Properties

/**
 * A setting of one DBMS: the preference `dbms.<dbId>.<name>` when set, else its default from
 * dbms/settings.properties (`<dbId>.<name>`, then `default.<name>`). A flag is enabled when it is
 * set and not "false"; a template is SQL with `:c` for the column and `?` for a parameter.
 */
class DbmsSetting(dbId: String, name: String) {
    private val setting = Configuration.Value("dbms.$dbId.$name", defaults.getProperty("$dbId.$name") ?: defaults.getProperty("default.$name"))

    fun getValue(): String? = setting.getValue()

    fun getTemplate(): String = getValue().orEmpty()

    fun isEnabled(): Boolean = setting.isEnabled()

    val enabled: Boolean get() = getValue().let { !it.isNullOrBlank() && it != "false" }

    val text: String get() = getTemplate()

    private companion object {
        val defaults = Properties().apply { DbmsSetting::class.java.getResourceAsStream("/dbms/settings.properties")?.use { load(it) } }
    }
}
