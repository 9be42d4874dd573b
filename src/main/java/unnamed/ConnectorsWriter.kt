/*
 * Produces the XML that ConnectorsHandler reads back: a connectors root with one dbms element for
 * each ConnectorManager dbms name, each holding its qualifying connectors as attribute-only
 * elements.
 */
package unnamed

import com.alravia.dbschema.schema.ConnectorManager

// Writes the remembered connector passwords, encrypted, grouped by dbms.
class ConnectorsWriter(xmlWriter: XmlWriter) {

    /**
     * All output is written during construction, so creating the object performs the write. The
     * writer comes from the caller and is not ended or closed here.
     */
    init {
            xmlWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
            xmlWriter.startElement(XmlTag.connectors)
            for (dbmsName in ConnectorManager.dbmsNames()) {
                // A dbms element is written even when none of its connectors qualify, so it may be
                // empty.
                xmlWriter.startElement(XmlTag.dbms).attribute(XmlTag._name, dbmsName)
                for (connector in ConnectorManager.getConnectors(dbmsName)) {
                    if (connector.isRememberPassword && connector.password != null) {
                        xmlWriter.startElement(XmlTag.connector).attribute(XmlTag._name, connector.name)
                        xmlWriter.attribute(XmlTag.passwd, PasswordCipher.encrypt(connector.password))
                        // SSH secrets are written only for SSH-enabled connectors that also passed
                        // the remember-password check above.
                        if (connector.isSshEnable) {
                            xmlWriter.attribute(XmlTag.sshPassword, PasswordCipher.encrypt(connector.sshPassword))
                            xmlWriter.attribute(XmlTag.sshPassphrase, PasswordCipher.encrypt(connector.sshPassphrase))
                        }
                        xmlWriter.endElement(XmlTag.connector)
                    }
                }
                xmlWriter.endElement(XmlTag.dbms)
            }
            xmlWriter.endElement(XmlTag.connectors)
    }

    companion object {
    }

}
