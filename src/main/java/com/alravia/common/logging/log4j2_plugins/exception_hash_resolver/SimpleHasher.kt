/*
 * Keeps a 64-bit polynomial hash that multiplies by 31 before adding each int or string hashCode;
 * overflow wraps. The absolute value is exposed as a Long or as eight big-endian bytes.
 */
package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import java.nio.ByteBuffer

class SimpleHasher {

    private var hash: Long = 0

    fun update(i: Int) {
        hash = hash * 31 + i
    }

    fun update(strValue: String) {
        hash = hash * 31 + strValue.hashCode().toLong()
    }

    fun getHash(): Long {
        return kotlin.math.abs(hash)
    }

    fun getHashAsByteArray(): ByteArray {
        return ByteBuffer.allocate(Long.SIZE_BYTES).putLong(getHash()).array()
    }
}
