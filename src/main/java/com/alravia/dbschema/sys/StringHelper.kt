package com.alravia.dbschema.sys

import java.security.SecureRandom

object StringHelper {
    private val random = SecureRandom()
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** [length] random letters and digits. */
    @JvmStatic
    fun generateRandomString(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
