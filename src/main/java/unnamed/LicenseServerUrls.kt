/*
 * Builds every licence-server address by appending a fixed path to one base. The base is read
 * afresh on each call from a system property, with a local address as fallback, so setting the
 * property changes all endpoints at once.
 */
package unnamed

import java.net.URLEncoder

/**
 * The addresses of the licence, activation, account and renewal server. Its base comes from the
 * system property `license.server.url` (see stubs/licence-server for a local stand-in).
 */
object LicenseServerUrls {
    const val PROPERTY = "license.server.url"

    fun base(): String = (System.getProperty(PROPERTY) ?: "http://127.0.0.1:8470").trimEnd('/')

    /**
     * Form encoding in UTF-8: "a b&c" becomes "a+b%26c". Every text value put into a path or query
     * goes through it, while numeric ids are inserted as they are.
     */
    fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)
}

object ActivationEndpoints {
    fun activationUri() = LicenseServerUrls.base() + "/api/activations"

    fun deactivationUri() = LicenseServerUrls.base() + "/api/deactivations"
}

object AccountApiUrls {
    fun appAuthUrl() = LicenseServerUrls.base() + "/api/app-auth"

    fun apiKeyUrl(requestId: Long, code: String) = LicenseServerUrls.base() + "/api/app-auth/$requestId/api-key?code=" + LicenseServerUrls.encode(code)
}

object LicenseApiUrls {
    fun licenseUrl(profileId: String) = LicenseServerUrls.base() + "/api/licenses/" + LicenseServerUrls.encode(profileId)
}

object SessionApiUrls {
    fun sessionStatusUrl(id: Long) = LicenseServerUrls.base() + "/api/sessions/$id/status"

    fun sessionReleaseUrl(id: Long) = LicenseServerUrls.base() + "/api/sessions/$id/release"
}

object PurchaseUrls {
    fun get() = purchaseUrl()

    fun purchaseUrl() = LicenseServerUrls.base() + "/purchase"

    fun trialPurchaseUrl() = LicenseServerUrls.base() + "/purchase?trial=true"
}

object CustomerAreaUrls {
    fun customerAreaUrl() = LicenseServerUrls.base() + "/customer-area"
}

object UrlBuilder {
    /**
     * Both the id and the signature are encoded, so characters such as '+' or '=' in a signature
     * reach the server unchanged.
     */
    fun renewedLicenseUri(licenseId: String, signature: String) =
        LicenseServerUrls.base() + "/api/renewed-license?id=" + LicenseServerUrls.encode(licenseId) + "&signature=" + LicenseServerUrls.encode(signature)

    /** The web page where the licence [licenseId] is renewed. */
    fun renewalUrl(licenseId: String) = LicenseServerUrls.base() + "/renew?license=" + LicenseServerUrls.encode(licenseId)
}
