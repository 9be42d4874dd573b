/*
 * Writes every connector known to ConnectorManager as XML: a connectors root, one dbms element per
 * DBMS name, and one connector element per connector carrying its settings as attributes. All the
 * writing happens in the constructor, so creating an instance with an XmlWriter performs the whole
 * export. Optional settings are written only when they differ from the defaults that
 * ConnectorLoader assumes when an attribute is missing.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager

class ConnectorsXmlWriter(writer: XmlWriter) {
    companion object {
        /**
         * There is one shared UrlParamsWriter for all instances; it holds no state.
         */
        val helper = UrlParamsWriter()
    }

    init {
        // The XML declaration is written as raw text before the first element is opened.
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
        writer.startElement(ObjectProperty2.connectors)
        val dbmsIterator: Iterator<*> = ConnectorManager.Companion.getDbmsNames().iterator()
        while (dbmsIterator.hasNext()) {
            val dbms = dbmsIterator.next() as String
            // attribute is chained onto startElement, so the name attribute lands on the dbms
            // element just opened.
            writer.startElement(ObjectProperty2.dbms).attribute(ObjectProperty2._name, dbms)
            val connectorIterator: Iterator<*> = ConnectorManager.Companion.getConnectors(dbms).iterator()
            while (connectorIterator.hasNext()) {
                val connector = connectorIterator.next() as Connector
                writer.startElement(ObjectProperty2.connector).attribute(ObjectProperty2._name, connector.getName())
                writer.attribute(ObjectProperty2.driver_class, connector.getDriverJarClassName())
                writer.attribute(ObjectProperty2.driver_jar, connector.getDriverJarFileName())
                val driverUrl = connector.getDriverUrl()
                // driver_desc is left out when the connector has no driver URL.
                if (driverUrl != null) {
                    writer.attribute(ObjectProperty2.driver_desc, driverUrl.description)
                }
                writer.attribute(ObjectProperty2.url, connector.getCustomUrl())
                writer.attribute(ObjectProperty2.host, connector.getHost())
                writer.attribute(ObjectProperty2.port, connector.getPort())
                writer.attribute(ObjectProperty2.instance, connector.getInstance())
                writer.attribute(ObjectProperty2.user, connector.getUserName())
                helper.writeUrlParams(writer, connector)
                writer.attribute(ObjectProperty2.timezone, connector.getTimeZone())
                writer.attribute(ObjectProperty2.connection_properties, connector.getConnectionProperties())
                // Normal is skipped, so a missing usage attribute on load leaves the environment
                // that createConnector set.
                if (connector.getEnvironment() != ConnectorEnvironment.Normal) {
                    writer.attribute(ObjectProperty2.usage, connector.getEnvironment() as Any)
                }
                if (connector.isReadOnly()) {
                    writer.flag(ObjectProperty2.read_only)
                }
                // A blank mapping is not written; the mapping's string form is what loadFromString
                // reads back.
                if (!connector.getMapping().toString().isBlank()) {
                    writer.attribute(ObjectProperty2.schema_mapping, connector.getMapping().toString())
                }
                // The SSH attributes are written only when SSH is enabled. When they are absent,
                // the loader falls back to SSH and key use both off.
                if (connector.isSshEnable()) {
                    writer.attribute(ObjectProperty2.sshEnable, true)
                    writer.attribute(ObjectProperty2.sshHost, connector.getSshHost())
                    writer.attribute(ObjectProperty2.sshPort, connector.getSshPort())
                    writer.attribute(ObjectProperty2.sshUser, connector.getSshUser())
                    writer.attribute(ObjectProperty2.sshUseKey, connector.isSshUseKey())
                    writer.attribute(ObjectProperty2.sshPrivateKey, connector.getSshPrivateKeyFile())
                }
                // visible is written only when it is false, because the loader defaults it to
                // true.
                if (!connector.isVisibleInMenu()) {
                    writer.attribute(
                        ObjectProperty2.visible,
                        false
                    )
                }
                // Elements are closed in reverse order of opening: connector, then dbms, then the
                // root.
                writer.endElement(ObjectProperty2.connector)
            }
            writer.endElement(ObjectProperty2.dbms)
        }
        writer.endElement(ObjectProperty2.connectors)
    }
}
