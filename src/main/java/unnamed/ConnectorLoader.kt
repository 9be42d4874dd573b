/*
 * Rebuilds a Connector from stored key/value attributes read through an AbstractContentHandler.
 * ConnectorManager first creates the connector from the name, DBMS, driver, host, port, instance,
 * user and read-only fields. The remaining settings are then applied: custom URL, URL parameters,
 * time zone, connection properties, environment, schema mapping, stored password and SSH options.
 * The keys are the ObjectProperty2 names that ConnectorsXmlWriter and UrlParamsWriter emit.
 */
package unnamed

import com.alravia.dbschema.project.store.AbstractContentHandler
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager

object ConnectorLoader {
    /**
     * The entries of ParamScope.params and ObjectProperty2.dbParams are paired by index, so
     * dbParams needs at least as many entries as params.
     */
    private fun applyUrlParams(connector: Connector, handler: AbstractContentHandler) {
        var i = 0
        val length: Int = ParamScope.params.size
        while (i < length) {
            connector.setUrlParam(ParamScope.params[i], handler.get(ObjectProperty2.dbParams[i]))
            i++
        }
    }

    fun loadConnector(handler: AbstractContentHandler, dbms: String) {
        val manager = ConnectorManager.Companion
        // The name is required, and !! throws if the handler has none.
        val name: String = handler.get(ObjectProperty2._name)!!
        val connector = manager.createConnector(
            name, dbms,
            handler.get(ObjectProperty2.driver_class),
            handler.get(ObjectProperty2.driver_jar),
            handler.get(ObjectProperty2.driver_desc),
            handler.get(ObjectProperty2.host),
            handler.getInt(ObjectProperty2.port),
            handler.get(ObjectProperty2.instance),
            handler.get(ObjectProperty2.user),
            handler.getBoolean(ObjectProperty2.read_only)
        )
        connector.setCustomUrl(handler.get(ObjectProperty2.url))
        applyUrlParams(connector, handler)
        connector.setTimeZone(handler.get(ObjectProperty2.timezone))
        connector.setConnectionProperties(handler.get(ObjectProperty2.connection_properties))
        // The usage value must exactly match a ConnectorEnvironment constant name, or valueOf
        // throws IllegalArgumentException.
        if (handler.get(ObjectProperty2.usage) != null) {
            val usage: String = handler.get(ObjectProperty2.usage)!!
            connector.setEnvironment(ConnectorEnvironment.valueOf(usage))
        }
        connector.getMapping().loadFromString(handler.get(ObjectProperty2.schema_mapping))
        val passwd = handler.get(ObjectProperty2.passwd)
        // A missing or empty stored password leaves the password unset and the remember flag
        // untouched.
        if (passwd != null && !passwd.isEmpty()) {
            connector.setPassword(PasswordCipher.decode(passwd))
            connector.setRememberPassword(true)
        }
        // Absent attributes fall back to these defaults: SSH off, key use off, and visible in menu
        // on.
        connector.setSshEnable(handler.getBoolean(ObjectProperty2.sshEnable, false))
        connector.setSshHost(handler.get(ObjectProperty2.sshHost))
        connector.setSshPort(handler.getInt(ObjectProperty2.sshPort))
        connector.setSshUser(handler.get(ObjectProperty2.sshUser))
        connector.setSshUseKey(handler.getBoolean(ObjectProperty2.sshUseKey, false))
        connector.setSshPassword(handler.get(ObjectProperty2.sshPassword))
        connector.setVisibleInMenu(handler.getBoolean(ObjectProperty2.visible, true))
        connector.setSshPrivateKeyFile(handler.get(ObjectProperty2.sshPrivateKey))
        connector.setSshPassphrase(handler.get(ObjectProperty2.sshPassphrase))
    }
}
