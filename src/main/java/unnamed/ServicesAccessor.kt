/*
 * Gives the lazily built GroovyServices; the first read triggers its construction.
 */
package unnamed

import net.prominic.groovyls.GroovyServices

object ServicesAccessor {
    val services: GroovyServices
        get() = CompletionService.servicesLazy.value
}
