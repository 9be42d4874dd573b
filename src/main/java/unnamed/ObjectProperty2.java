/*
 * Enumerates a fixed set of property keys with no data per constant, so each key carries only its
 * name() and ordinal. The keys cover schema objects, connections, SSH settings, diagrams, data
 * generation and form layout. dbParams gathers the five numbered db_param keys in order for
 * indexed access.
 */
package unnamed;

public enum ObjectProperty2 {
    /**
     * _name keeps its leading underscore, so name() returns "_name", not the plain word.
     */
    no, project, schema, table, column, _name, prior, comment, comment_tag, type, cardinality, range_from, range_to, dbms, sync_priority, jt, length, mandatory, unsigned, autoincrement, inOut, schema_prefix_table, functional,
    computed, definition, spec, defo_constraint, defo, enumeration, check, check_name, xml, version, encoding, id, column_options, type_options, type_extra, identity, content_type, decimal, index, unique, options,
    pre_script, post_script, constraint, fk, fk_column, fk_out, to_schema, to_table, file, delete_action, update_action, pk, start, sequence, procedure, trigger, rule, function,
    connectors, connector, sort, driver_class, driver_jar, driver_desc, url, host, port, user, instance, suffix,
    /**
     * These SSH keys, including sshPassword and sshPassphrase, are only names here; the enum
     * stores no values for them.
     */
    sshEnable, sshHost, sshPort, sshUseKey, sshUser, sshPassword, sshPrivateKey, sshPassphrase,
    visible, diagram_group, diagram, language, groovy, entity, x, y, group, browser, browse_table, query, query_table, width, height,
    record_view, filter, on, database, script, string, udt, udt_script, udt_java_type, udt_value_type, udt_precision, view, materialized_view, view_script, groupby, orderby, asc, read_only, color, passwd, virtual,
    hide_fks, hide_all, joined_routing, deduced_fks, catalogname, callout, pointer, db_param, db_param2, db_param3, db_param4, db_param5,
    isSystem, aggregate, timezone, connection_properties, show_schema_name, show_column_type, show_relation, show_page_borders, show_physical_name, show_physical_dictionary_name, schema_mapping,
    confirmed, todo, regexp, seed, regexp_nulls, generator_rows, generator_order,
    column_count, row_count, alias, template, sync_filter, sync_init_script,
    usage, confirm_updates, input_param, result_param, params_known,
    data, ddl_pre_script, ddl_post_script, shape, line, style, super_table_schema, super_table, super_table_discriminator, super_table_comment, expanded,
    form, header, body, tableview, panel, form_script, cell, var, param, field, text, input, pos, css, cellCss, scroll, first, label, button, combo, radio, action, list_item, list_value_var, list_name_var,
    /**
     * Inserting or reordering constants shifts every later ordinal, which matters anywhere an
     * ordinal is stored or compared instead of the name.
     */
    editable, value, header_rows, footer_rows, message, align_right, glyph, menu, disabled, placeholder, ref_id, html, align_to_zero, auto_refresh, max_records, generate_path, layout;

    public static final RunSupport companion = null;
    /**
     * Index 0 is db_param and index 4 is db_param5, so a loop over indices 0 to 4 visits them in
     * numbered order.
     */
    public static final ObjectProperty2[] dbParams = new ObjectProperty2[]{ObjectProperty2.db_param, ObjectProperty2.db_param2, ObjectProperty2.db_param3, ObjectProperty2.db_param4, ObjectProperty2.db_param5};

}
