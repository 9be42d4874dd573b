/*
 * Keeps the user's connectors in one process-wide map from DBMS name to a list of connectors,
 * filled by load when the companion object first initializes. createConnector adds to that map,
 * replacing a connector of the same name in the same DBMS. save passes an XmlWriter over the
 * connectors file to ConnectorsXmlWriter, then one over the passwords file to ConnectorsWriter.
 * load empties the map and reads the connectors file, then the passwords file.
 */
package com.alravia.dbschema.schema

import com.alravia.dbschema.project.store.AbstractContentHandler
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import unnamed.AppPaths
import unnamed.ConnectorLoader
import unnamed.ConnectorsHandler
import unnamed.ConnectorsWriter
import unnamed.ConnectorsXmlWriter
import unnamed.LogWrapper
import unnamed.ObjectProperty2
import org.apache.logging.log4j.LogManager
import unnamed.XmlWriter

/**
 * The connectors the user defined, by DBMS. They are kept in connectors.xml; the remembered passwords, encrypted,
 * in connectors-passwords.xml, both in the config folder.
 */
class ConnectorManager {
    companion object {
        /**
         * A LinkedHashMap keeps the DBMS names in the order they were first added, so getDbmsNames
         * lists them in that order; getConnectors hands out the stored list itself.
         */
        private val connectors = LinkedHashMap<String, MutableList<Connector>>()

        init {
            // the saved connectors are there from the first use on
            try {
                // A read failure is logged instead of thrown, since an exception escaping this
                // init block would leave the class unable to initialize.
                load()
            } catch (e: Exception) {
                LogWrapper(LogManager.getLogger(ConnectorManager::class.java)).error(e)
            }
        }

        @JvmStatic
        fun getDbmsNames(): Set<String> = connectors.keys

        @JvmStatic
        fun dbmsNames(): Set<String> = getDbmsNames()

        @JvmStatic
        fun getConnectors(dbms: String): List<Connector> = connectors[dbms] ?: emptyList()

        @JvmStatic
        fun getConnector(dbms: String, name: String): Connector? = getConnectors(dbms).firstOrNull { it.name == name }

        /**
         * A connector of the same name and DBMS is replaced.
         */
        @JvmStatic
        fun createConnector(
            name: String, dbms: String, driverClass: String?, driverJar: String?, driverDesc: String?,
            host: String?, port: Int, instance: String?, user: String?, readOnly: Boolean
        ): Connector {
            val connector = Connector(name, dbms)
            connector.driverJarClassName = driverClass
            connector.driverJarFileName = driverJar
            connector.setDriverDesc(driverDesc)
            connector.host = host
            connector.port = port
            connector.setInstance(instance)
            connector.userName = user
            connector.isReadOnly = readOnly
            // getOrPut creates the list on the first connector of a DBMS.
            val list = connectors.getOrPut(dbms) { mutableListOf() }
            // Removing the old entry first keeps one connector per name, and the new one goes to
            // the end: for [a, b], creating a gives [b, a].
            list.removeIf { it.name == name }
            list.add(connector)
            return connector
        }

        private fun connectorsFile(): File = AppPaths.configDir().resolve("connectors.xml").toFile()

        private fun passwordsFile(): File = AppPaths.configDir().resolve("connectors-passwords.xml").toFile()

        @JvmStatic
        fun save() {
            // FileWriter starts the file afresh, and use closes the XmlWriter before the passwords
            // file is opened.
            XmlWriter(FileWriter(connectorsFile())).use { ConnectorsXmlWriter(it) }
            XmlWriter(FileWriter(passwordsFile())).use { ConnectorsWriter(it) }
        }

        /**
         * Replaces the connectors in memory with those of the files.
         */
        @JvmStatic
        fun load() {
            // Clearing first makes load a replacement, not a merge; with neither file present the
            // map ends empty.
            connectors.clear()
            if (connectorsFile().exists()) {
                FileInputStream(connectorsFile()).use { stream ->
                    object : AbstractContentHandler() {
                        // The name of the last dbms element seen, so each connector element is
                        // loaded into the DBMS that precedes it; connector elements must therefore
                        // come after a dbms element.
                        var dbms: String? = null
                        override fun onElementStart(elementName: String, depth: Int) {
                            when (elementName) {
                                ObjectProperty2.dbms.name -> dbms = get(ObjectProperty2._name)
                                ObjectProperty2.connector.name -> ConnectorLoader.loadConnector(this, dbms!!)
                            }
                        }
                    }.parse(stream)
                }
            }
            // Passwords are read only after all connectors.
            if (passwordsFile().exists()) {
                FileInputStream(passwordsFile()).use { ConnectorsHandler().parse(it) }
            }
        }
    }
}
