/*
 * Models one database schema of a project: a folder for each kind of object (tables, views,
 * materialized views, sequences, user data types, procedures, functions, triggers, rules), plus
 * two folders holding columns and indexes as the database has them. The create methods build each
 * unit with this schema as its parent and add it to its folder; ProjectLoader calls them while
 * reading a file. Name lookups search the folders in a fixed order, and the database kind comes
 * from the owning project.
 */
package com.alravia.dbschema.schema;

import java.util.ArrayList;
import java.util.List;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;

import unnamed.TableEntity;

public class Schema extends AbstractUnit implements DbUnit {

    private final Project project;
    private String catalogName;
    private final Folder<Table> tables = new Folder<>("Tables", "Table", this, Table.class, false);
    private final Folder<View> views = new Folder<>("Views", "View", this, View.class, false);
    private final Folder<MaterializedView> materializedViews =
            new Folder<>("Materialized Views", "Materialized View", this, MaterializedView.class, false);
    private final Folder<Sequence> sequences = new Folder<>("Sequences", "Sequence", this, Sequence.class, false);
    private final Folder<UserDataType> userDataTypes =
            new Folder<>("User Data Types", "User Data Type", this, UserDataType.class, false);
    private final Folder<Procedure> procedures = new Folder<>("Procedures", "Procedure", this, Procedure.class, false);
    private final Folder<Function> functions = new Folder<>("Functions", "Function", this, Function.class, false);
    private final Folder<Trigger> triggers = new Folder<>("Triggers", "Trigger", this, Trigger.class, false);
    private final Folder<Rule> rules = new Folder<>("Rules", "Rule", this, Rule.class, false);
    /** The columns and indexes of the schema as the database has them now, read when their folder is opened. */
    private final unnamed.ColumnFolder databaseColumns = new unnamed.ColumnFolder(this, "Column", "columns");
    /**
     * getName() is read once here, when the schema is built; field initializers run after
     * super(name).
     */
    private final unnamed.IndexFolder databaseIndexes = new unnamed.IndexFolder(this, "Index", "indexes", getName());

    public Schema(Project project, String name) {
        super(name);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public String getDbId() {
        return project.getDbId();
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    /** The catalog and schema to give the JDBC metadata: databases that have no schemas name theirs as catalogs. */
    public String getMDCatalog() { return catalogName; }

    /**
     * Returns null when the catalog carries the schema's own name: catalog shop with schema shop
     * gives catalog shop and no schema, while catalog db with schema public gives public.
     */
    public String getMDSchema() { return catalogName != null && catalogName.equals(getName()) ? null : getName(); }

    public String getNameWithCatalog() {
        // A null or empty catalog gives the name alone; otherwise catalog db with schema public
        // gives db.public. ProjectLoader matches schema attributes against this form.
        return catalogName == null || catalogName.isEmpty() ? getName() : catalogName + "." + getName();
    }

    public Folder<Table> getTables() {
        return tables;
    }

    public Folder<View> getViews() {
        return views;
    }

    public Folder<MaterializedView> getMaterializedViews() {
        return materializedViews;
    }

    public Folder<Sequence> getSequences() {
        return sequences;
    }

    public Folder<UserDataType> getUserDataTypes() {
        return userDataTypes;
    }

    public Folder<Procedure> getProcedures() {
        return procedures;
    }

    public Folder<Function> getFunctions() {
        return functions;
    }

    public Folder<Trigger> getTriggers() {
        return triggers;
    }

    /**
     * Tables, views and materialized views.
     */
    public List<TableEntity> getEntities() {
        // Builds a new list with tables first, then views, then materialized views; changing it
        // leaves the folders alone.
        List<TableEntity> entities = new ArrayList<>(tables);
        entities.addAll(views);
        entities.addAll(materializedViews);
        return entities;
    }

    public Folder<Rule> getRules() {
        return rules;
    }

    public Rule createRule(String name, Table table) {
        Rule rule = new Rule(this, rules.proposeName(name), table);
        rules.add(rule);
        return rule;
    }

    public AbstractUnit getTableOrViewOrMatViewOrUDT(String name) {
        TableEntity entity = getTableOrViewMatView(name);
        // Table-like entities are tried before user data types, so when a table and a type share a
        // name, the table is returned.
        return entity != null ? entity : userDataTypes.getByName(name);
    }

    public Table getTable(String name) {
        return tables.getByName(name);
    }

    public TableEntity getTableOrViewMatView(String name) {
        TableEntity entity = tables.getByName(name);
        // When names collide, tables win over views and views win over materialized views; the
        // result is null if no folder has the name.
        if (entity == null) entity = views.getByName(name);
        if (entity == null) entity = materializedViews.getByName(name);
        return entity;
    }

    public Table createTable(String name) {
        // As in every create method here, the name goes through the folder's proposeName before
        // the unit is built and added.
        Table table = new Table(this, tables.proposeName(name));
        tables.add(table);
        return table;
    }

    public View createView(String name) {
        View view = new View(this, views.proposeName(name));
        views.add(view);
        return view;
    }

    public MaterializedView createMaterializedView(String name) {
        MaterializedView view = new MaterializedView(this, materializedViews.proposeName(name));
        materializedViews.add(view);
        return view;
    }

    public Sequence createSequence(String name) {
        Sequence sequence = new Sequence(this, sequences.proposeName(name));
        sequences.add(sequence);
        return sequence;
    }

    public UserDataType createUserDataType(String name) {
        UserDataType type = new UserDataType(this, userDataTypes.proposeName(name));
        userDataTypes.add(type);
        return type;
    }

    public Procedure createProcedure(String name) {
        Procedure procedure = new Procedure(this, procedures.proposeName(name));
        procedures.add(procedure);
        return procedure;
    }

    public Function createFunction(String name) {
        Function function = new Function(this, functions.proposeName(name));
        functions.add(function);
        return function;
    }

    public Trigger createTrigger(String name, TableEntity table) {
        // A rule's owner must be a Table, but a trigger may belong to any table entity, including
        // a view.
        Trigger trigger = new Trigger(this, triggers.proposeName(name), table);
        triggers.add(trigger);
        return trigger;
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        // Returns all eleven folders in a fixed order, empty or not; List.of gives an unmodifiable
        // list, so callers cannot add to it.
        return List.of(tables, views, materializedViews, sequences, userDataTypes, procedures, functions, triggers, rules, databaseColumns, databaseIndexes);
    }

    @Override
    public TreeUnit getParent() {
        return project;
    }

    @Override
    public String getSymbolicName() {
        return "Schema";
    }

    @Override
    public void refresh() {
        // Goes through getChildren, so any folder added there is refreshed too.
        for (TreeUnit child : getChildren()) child.refresh();
    }
}
