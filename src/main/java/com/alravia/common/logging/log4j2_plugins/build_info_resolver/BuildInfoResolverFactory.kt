/*
 * Log4j finds this plugin in the JsonTemplateResolverFactory category and gets the single object
 * through getInstance. When a JSON template names the resolver "buildInfo", Log4j calls create
 * with that entry's config to get a BuildInfoResolver.
 */
package com.alravia.common.logging.log4j2_plugins.build_info_resolver

import kotlin.jvm.JvmStatic
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverContext
import org.apache.logging.log4j.layout.template.json.resolver.EventResolverFactory
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolver
import org.apache.logging.log4j.layout.template.json.resolver.TemplateResolverConfig

/**
 * Lets event templates write the build's commit and time as `{"$resolver": "buildInfo", "field": ...}`.
 */
@Plugin(name = "BuildInfoResolverFactory", category = "JsonTemplateResolverFactory")
object BuildInfoResolverFactory : EventResolverFactory {

    @PluginFactory
    @JvmStatic
    fun getInstance(): BuildInfoResolverFactory = BuildInfoResolverFactory

    override fun getName(): String = "buildInfo"

    /**
     * A new resolver is built for each template entry, so each entry's settings, such as which
     * field it asks for, stay with its own resolver.
     */
    override fun create(context: EventResolverContext, config: TemplateResolverConfig): TemplateResolver<LogEvent> =
        BuildInfoResolver(config)
}
