/*
 * Extends the language server's compilation setup by adding a DefaultImportCustomizer to the base
 * configuration each time one is requested.
 */
package unnamed

import net.prominic.groovyls.config.CompilationUnitFactory
import org.codehaus.groovy.control.CompilerConfiguration

class CustomizedUnitFactory : CompilationUnitFactory() {
    override fun getConfiguration(): CompilerConfiguration {
        val configuration = super.getConfiguration()
        val customizer = DefaultImportCustomizer()
        configuration.addCompilationCustomizers(customizer)
        return configuration
    }
}
