package com.alravia.dbschema.data.model.data

import groovy.lang.Binding
import groovy.lang.Script

/** The base class of the project's Groovy scripts (set by GroovyScriptConfig). */
abstract class GroovyScriptBaseClass : Script {
    constructor() : super()
    constructor(binding: Binding) : super(binding)
}
