/*
 * Lets this package refer to unnamed.SchemaMapping by its simple name.
 */
package com.alravia.dbschema.schema

typealias SchemaMapping = unnamed.SchemaMapping
