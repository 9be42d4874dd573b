/*
 * Restores saved connector passwords while an XML document is parsed. Each dbms element records
 * its name, and each connector element inside it is looked up in ConnectorManager and given its
 * decrypted passwords.
 */
package unnamed

import com.alravia.dbschema.project.store.AbstractContentHandler
import com.alravia.dbschema.schema.ConnectorManager

class ConnectorsHandler : AbstractContentHandler() {

    /**
     * Set by the latest dbms element. A connector element read before any dbms element makes the
     * !! below throw.
     */
    private var dbmsName: String? = null

    override fun onElementStart( elementName: String, depth:Int) {
        when( XmlTag.valueOf(elementName) ) {
            XmlTag.dbms -> {
                dbmsName = get(XmlTag._name)
            }
            XmlTag.connector-> {
                loadConnector(this, dbmsName!!)
            }
            else -> Unit
        }
    }

    companion object {
        fun loadConnector(handler:AbstractContentHandler, dbmsName:String) {
            val con = ConnectorManager.getConnector( dbmsName, handler.get( XmlTag._name )!! )
            val passwd = handler.get(XmlTag.passwd)
            if( con != null) {
                // An empty or missing passwd leaves the connector's password and remember flag as
                // they were.
                if (passwd != null && passwd.isNotEmpty()) {
                    con.setPassword(PasswordCipher.decrypt(passwd))
                    con.setRememberPassword(true)
                }
                con.setSshPassword(PasswordCipher.decrypt(handler.get(XmlTag.sshPassword)))
                con.setSshPassphrase(PasswordCipher.decrypt(handler.get(XmlTag.sshPassphrase)))
            }
        }
    }

}
