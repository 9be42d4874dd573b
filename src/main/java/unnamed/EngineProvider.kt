package unnamed

import groovy.lang.Binding
import groovy.lang.GroovyClassLoader
import groovy.lang.GroovyShell
import groovy.text.SimpleTemplateEngine
import org.codehaus.groovy.control.CompilerConfiguration

/**
 * The Groovy engine the program's scripts and statement templates share: one class loader with the
 * script settings (GroovyScriptConfig) and default imports (DefaultImportCustomizer); each script runs
 * with a binding of its own.
 */
open class EngineProvider {

    class Engine internal constructor(private val config: CompilerConfiguration) {
        private val loader = GroovyClassLoader(EngineProvider::class.java.classLoader, config)
        private val templates = SimpleTemplateEngine(loader)

        /** Runs the script with the variables of [binding]; returns its last value. */
        fun eval(binding: Binding, script: String?): Any? = GroovyShell(loader, binding, config).evaluate(script ?: "")

        fun evaluate(script: String): Any? = eval(Binding(), script)

        fun templateEngine(): SimpleTemplateEngine = templates
    }

    private var engine: Engine? = null

    open fun initialize() {
        engine = Engine(GroovyScriptConfig(null).apply { addCompilationCustomizers(DefaultImportCustomizer()) })
    }

    fun getEngine(): Engine = checkNotNull(engine) { "The script engine is not initialized" }

    fun current(): Engine = getEngine()

    companion object {
        @JvmStatic
        val instance: EngineProvider by lazy { NullObjectMetaClassPatch().apply { initialize() } }

        fun getEngine(): Engine = instance.current()
    }
}
