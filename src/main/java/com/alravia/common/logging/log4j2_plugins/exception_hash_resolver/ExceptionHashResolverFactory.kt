/*
 * Registers a Log4j plugin in the JsonTemplateResolverFactory category, which JSON templates reach
 * under the resolver name "exceptionHash". The @PluginFactory method hands Log4j the single object
 * instance. create ignores both the context and the config and returns a new ExceptionHashResolver
 * each time.
 */
package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import kotlin.jvm.JvmStatic
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverContext
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverFactory
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig

@Plugin(name = "ExceptionHashResolverFactory", category = "JsonTemplateResolverFactory")
object ExceptionHashResolverFactory : EventResolverFactory {

    @PluginFactory
    @JvmStatic
    fun getInstance(): ExceptionHashResolverFactory =
        ExceptionHashResolverFactory

    /**
     * Templates select this resolver by this name, for example {"$resolver": "exceptionHash"}.
     */
    override fun getName(): String = "exceptionHash"

    override fun create(context: EventResolverContext, config: TemplateResolverConfig): TemplateResolver<LogEvent> =
        ExceptionHashResolver()

}
