package unnamed

/**
 * Checks the signature of a licence file with the public key ("ALG/base64url") read from the
 * classpath resource [resourcePath]. Without that resource nothing verifies.
 */
class ResourceSource(private val resourcePath: String) {

    private val verifier: SignatureVerifier? by lazy {
        ResourceSource::class.java.classLoader.getResourceAsStream(resourcePath)
            ?.use { SignatureVerifier(it.readBytes().toString(Charsets.UTF_8).trim()) }
    }

    fun verify(payload: String, signature: String): Boolean = verifier?.verify(payload, signature) ?: false
}
