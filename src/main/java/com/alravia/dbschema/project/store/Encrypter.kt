/*
 * Encrypts a fixed text with AES under a fixed 16-byte key, then prints the ciphertext bytes and
 * the decrypted text to standard error; main only runs this round trip.
 */
package com.alravia.dbschema.project.store

import java.security.Key
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic

class Encrypter {

    fun encryptDemo()  {
        try {
            val text = "Hello World"
            val keyValue = "Bar12345Bar12345".toByteArray()
            val key: Key = SecretKeySpec(keyValue, "AES")
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encrypted = cipher.doFinal(text.toByteArray())
            System.err.println("Encrypted " + Arrays.toString(encrypted))
            // Re-initialising the same Cipher resets it for decryption, and the same key is needed
            // to recover the text.
            cipher.init(Cipher.DECRYPT_MODE, key)
            val decrypted = cipher.doFinal(encrypted)
            System.err.println(String(decrypted))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            Encrypter().encryptDemo()
        }
    }
}
