package unnamed

/**
 * Element and attribute names of the program's XML files (projects, drivers, connectors). A name that
 * clashes with a Kotlin member starts with "_"; toString gives the name as written in the file.
 */
@Suppress("EnumEntryName")
enum class XmlTag {
    // project files
    project, schema, table, view, materialized_view, column, index, fk, fk_column, pk, constraint, sequence,
    user_data_type, procedure, function, trigger, script, text, catalog, super_schema, super_table,
    discriminator, super_comment, comment, comment_tag,
    _name, prior, type, length, decimal, definition, spec, mandatory, unsigned, content_type, todo, regexp, seed,
    regexp_nulls, virtual, defo, defo_constraint, enumeration, identity, column_options, type_options, options,
    unique, to_schema, to_table, cardinality, range_from, range_to, delete_action, update_action, value,
    // diagrams, queries and browse layouts
    browse_table, query_table, callout, shape, line, entity, alias, fk_out, x, y, width, height, record_view, filter,
    on, string, orderby, asc, aggregate, pointer, style, color, diagram, group, query, diagram_group, key, browse,
    // drivers and connectors
    drivers, database, driver, dbms, connectors, connector, version, cls, url, inst_label, user_label, inherited_dbms,
    authenticate, authenticate_manual_url, hide_extensions, skip_port_if_default, linux_compatible, description,
    website, encode_password, share_connection, user_prompt_text, param, param2, param3, param4, param5, passwd,
    sshPassword, sshPassphrase;

    override fun toString(): String = name.removePrefix("_")
}
