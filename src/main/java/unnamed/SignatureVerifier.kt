/*
 * Checks a url-safe Base64 signature over the payload's UTF-8 bytes against a public key parsed
 * once at construction.
 */
package unnamed

import java.security.Signature

class SignatureVerifier(publicKey: String) {

    private val publicKey = PublicKeyParser.parsePublicKey(publicKey)

    fun verify(payload: String, signature: String): Boolean {
        // A fresh Signature is made for each call, so calls share only the parsed key.
        val javaSignature = Signature.getInstance(SignatureAlgorithms.resolveAlgorithm(publicKey))
        javaSignature.initVerify(publicKey)
        javaSignature.update(payload.toByteArray(Charsets.UTF_8))
        val decoded = Base64Codec.decode(signature)
        return javaSignature.verify(decoded)
    }
}
