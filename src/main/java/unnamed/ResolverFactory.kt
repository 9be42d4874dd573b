/*
 * Builds a ResolverRouter from two parsers: LicenseParser gets the public and data keys, while
 * LicenseFileParser reads the resource path with a time-aware ConfigSource.
 */
package unnamed

object ResolverFactory {

    fun create(
        publicKey: String,
        resourcePath: String,
        dataKey: String,
        timeSource: TimeSource
    ): ResolverRouter {
        val idParser = LicenseParser(publicKey, dataKey)
        val fileSource = ResourceSource(resourcePath)
        val configSource = ConfigSource(timeSource)
        val fileParser = LicenseFileParser(fileSource, configSource, LicenseRules, LicenseValidator)
        return ResolverRouter(idParser, fileParser)
    }
}
