package com.alravia.dbschema.data.model.data

import groovy.lang.Binding

/** A binding in which a variable never set reads as null instead of failing the script. */
class GroovyBindingWithDefaultForAllVariables : Binding() {
    override fun getVariable(name: String): Any? = if (hasVariable(name)) super.getVariable(name) else null
}
