package com.alravia.dbschema.schema;

import java.io.File;
import java.util.List;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;

/**
 * The model of one project file: its database kind (dbId) and its schemas.
 */
public class Project extends AbstractUnit {

    /** The type kinds that ProjectTypes reads on each access; none is set until a caller chooses one. */
    public static unnamed.PrimaryType primaryType;
    public static unnamed.SecondaryType secondaryType;
    public static unnamed.TertiaryType tertiaryType;
    public static unnamed.QuaternaryType quaternaryType;

    private final Folder<Schema> schemas = new Folder<>("Schemas", "Schema", this, Schema.class, false);
    private final Folder<Diagram> diagrams = new Folder<>("Diagrams", "Diagram", this, Diagram.class, false);
    private String dbId;
    private boolean notationStrict;
    private String syncInitScript;
    private File file;

    /**
     * A project whose database kind is not chosen yet: a logical design.
     */
    public Project(String name) {
        this(name, null);
    }

    /**
     * A null dbId is a project whose database kind is not chosen yet, as with Project(name).
     */
    public Project(String name, String dbId) {
        super(name);
        this.dbId = dbId != null ? dbId : "LogicalDesign";
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    /** The tables and views of all schemas. */
    public java.util.List<unnamed.TableEntity> getEntities() {
        java.util.List<unnamed.TableEntity> entities = new java.util.ArrayList<>();
        for (Schema schema : schemas) entities.addAll(schema.getEntities());
        return entities;
    }

    public Folder<Schema> getSchemas() {
        return schemas;
    }

    public boolean isNotationStrict() {
        return notationStrict;
    }

    public void setNotationStrict(boolean notationStrict) {
        this.notationStrict = notationStrict;
    }

    public String getSyncInitScript() {
        return syncInitScript;
    }

    public void setSyncInitScript(String syncInitScript) {
        this.syncInitScript = syncInitScript;
    }

    /**
     * The file the project was opened from or last saved to; null for a new project.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Schema createSchema(String name) {
        Schema schema = new Schema(this, schemas.proposeName(name));
        schemas.add(schema);
        return schema;
    }

    public Folder<Diagram> getDiagrams() {
        return diagrams;
    }

    public Diagram createDiagram(String name) {
        Diagram diagram = new Diagram(this, diagrams.proposeName(name));
        diagrams.add(diagram);
        return diagram;
    }

    public Schema getSchema(String name) {
        return schemas.getByName(name);
    }

    public Schema getSchema(String catalogName, String name) {
        for (Schema schema : schemas) {
            if (schema.getName().equalsIgnoreCase(name) && equalsIgnoreCase(schema.getCatalogName(), catalogName)) {
                return schema;
            }
        }
        return null;
    }

    /**
     * The schema of this project matching one of another project: same catalog and name, else same name.
     */
    public Schema getSimilarSchema(Schema schema) {
        Schema similar = getSchema(schema.getCatalogName(), schema.getName());
        return similar != null ? similar : getSchema(schema.getName());
    }

    /** The project's schemas and tables of the kinds selected (a selected table brings all tables). */
    public List<TreeUnit> findSimilarUnitsAsInSelection(List<? extends TreeUnit> selection) {
        List<TreeUnit> units = new java.util.ArrayList<>();
        for (Schema schema : getSchemas()) {
            units.add(schema);
            units.addAll(schema.getTables());
        }
        units.removeIf(unit -> selection.stream().noneMatch(selected -> selected.getClass() == unit.getClass()));
        return units;
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        return schemas;
    }

    @Override
    public TreeUnit getParent() {
        return null;
    }

    @Override
    public String getSymbolicName() {
        return "Project";
    }

    @Override
    public void refresh() {
        schemas.refresh();
    }
}
