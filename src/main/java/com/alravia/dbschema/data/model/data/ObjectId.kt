package com.alravia.dbschema.data.model.data

import unnamed.ObjectIdGenerator
import unnamed.ObjectIdTimeFixer

/**
 * A 12-byte document id as document databases write it: 4 bytes of epoch seconds, 5 bytes fixed for this
 * process, 3 bytes of a counter; shown as 24 hex digits. Scripts make new ones with `ObjectId.get()`.
 */
class ObjectId(val timestamp: Int, private val processPart: Long, private val counter: Int) : Comparable<ObjectId> {

    fun toHexString(): String = "%08x%010x%06x".format(timestamp, processPart and 0xFFFFFFFFFFL, counter and 0xFFFFFF)

    override fun compareTo(other: ObjectId): Int = toHexString().compareTo(other.toHexString())

    override fun equals(other: Any?): Boolean = other is ObjectId && other.toHexString() == toHexString()

    override fun hashCode(): Int = toHexString().hashCode()

    override fun toString(): String = toHexString()

    companion object {
        @JvmField
        val generator = ObjectIdGenerator()

        /** The id of the current second, which ObjectIdTimeFixer keeps up to date. */
        @Volatile
        private var current: ObjectId = generator.create((System.currentTimeMillis() / 1000).toInt())

        init {
            ObjectIdTimeFixer().apply { isDaemon = true }.start()
        }

        @JvmStatic
        fun update(id: ObjectId) {
            current = id
        }

        /** A new id, of the current second. */
        @JvmStatic
        fun get(): ObjectId = generator.create(current.timestamp)
    }
}
