package com.alravia.dbschema.dbms

import com.alravia.dbschema.schema.DataType
import unnamed.ColumnType2
import unnamed.DbmsTypesFactory

/**
 * The data types of one database kind, by name (any case).
 */
class DbmsTypes(val dbId: String) {

    private val types = LinkedHashMap<String, DataType>()

    fun add(name: String, valueType: ColumnType2, preferred: Boolean = false): DataType =
        DataType(name, valueType).also {
            it.isPreferred = preferred
            types[name.lowercase()] = it
        }

    /** Another name of a type (the name the JDBC metadata gives, say): looked up, it is that one type. */
    fun alias(alias: String, name: String) = synchronized(types) { types[alias.lowercase()] = getType(name) }

    /** Whether the two names are one type of this kind: the same name, or names of one type. */
    fun sameType(a: String, b: String): Boolean = a.equals(b, true) || synchronized(types) { types[a.lowercase()]?.let { it === types[b.lowercase()] } == true }

    /**
     * A type the database kind does not list (a user type, a type of a newer version) is added as it is named.
     */
    fun getType(name: String): DataType = synchronized(types) {
        types[name.lowercase()] ?: add(name, ColumnType2.OTHER)
    }

    fun getOrCreateDataType(name: String): DataType = getType(name)

    /**
     * The preferred type for a generic type, else the first one mapping to it.
     */
    fun getDataType(type: ColumnType2): DataType = synchronized(types) {
        types.values.firstOrNull { it.valueType == type && it.isPreferred }
            ?: types.values.firstOrNull { it.valueType == type }
            ?: add(type.name.lowercase(), type)
    }

    companion object {
        @JvmField
        val instances = HashMap<String, DbmsTypes>()

        @JvmStatic
        fun forDbms(dbId: String): DbmsTypes = synchronized(instances) { DbmsTypesFactory.getDbmsTypes(dbId) }

        @JvmStatic
        fun of(dbms: Dbms): DbmsTypes = forDbms(dbms.dbId)

        @JvmStatic
        fun get(dbms: Dbms): DbmsTypes = of(dbms)
    }
}
