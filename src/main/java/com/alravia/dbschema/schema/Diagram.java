package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.Depict;
import com.alravia.dbschema.diagram.model.Drawing;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Group;
import java.util.List;
import com.alravia.dbschema.diagram.model.TreeUnit;
import unnamed.Attribute;
import unnamed.DiagramModel;
import unnamed.DoubleRect;
import unnamed.DrawingRouter;
import unnamed.GroupMode;
import unnamed.OrthogonalRouter;
import unnamed.TableEntity;
import unnamed.TableEntity2;
import unnamed.TextMetrics;

/**
 * A diagram of the project's tables.
 */
public class Diagram extends Drawing {

    private final Project project;
    private final Folder<DiagramModel> queries = new Folder<>("Queries", "Query", this, DiagramModel.class, false);
    private final Folder<Script> scripts = new Folder<>("Scripts", "Script", this, Script.class, false);
    private DiagramGroup parentDiagramGroup;
    private boolean confirmed;

    public Diagram(Project project, String name) {
        this(project, null, name);
    }

    /** A diagram of a diagram group; the group is null for a diagram outside any group. */
    public Diagram(Project project, DiagramGroup parentDiagramGroup, String name) {
        super(name);
        this.project = project;
        this.parentDiagramGroup = parentDiagramGroup;
    }

    public DiagramGroup getParentDiagramGroup() {
        return parentDiagramGroup;
    }

    public void setParentDiagramGroup(DiagramGroup parentDiagramGroup) {
        this.parentDiagramGroup = parentDiagramGroup;
    }

    /** Whether the diagram was kept by the user, as a cloned one is. */
    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** The SQL scripts written in the SQL editor while this diagram was in front. */
    public Folder<Script> getScripts() {
        return scripts;
    }

    public Script createScript(String name) {
        Script script = new Script(this, scripts.proposeName(name));
        scripts.add(script);
        return script;
    }

    /** Puts the source's tables on this diagram where they are on the source, with their colors and groups. */
    public void cloneDiagram(Diagram source) {
        for (Depict depict : source.getDepicts()) {
            Depict copy = new Depict(this, depict.getEntity(), new DoubleRect(depict.getPosition()));
            copy.setColor(depict.getColor());
            getDepicts().add(copy);
        }
        for (Group group : source.getGroups()) {
            Group copy = new Group(group.getName(), new DoubleRect(group.getPosition()), group.getColor());
            for (Depict depict : group.getDepicts()) {
                Depict member = getDepictFor(depict.getEntity());
                member.setGroup(copy);
                copy.getDepicts().add(member);
            }
            getGroups().add(copy);
        }
        setShowDataType(source.isShowDataType());
        setShowSchemaName(source.isShowSchemaName());
        setLineTextType(source.getLineTextType());
    }

    /**
     * Puts on the diagram the tables that join two of its tables many-to-many: those whose foreign keys,
     * two or more, all point at tables of the diagram.
     */
    public void attachManyToManyGeneratedTables() {
        for (Schema schema : project.getSchemas()) {
            for (Table table : schema.getTables()) {
                if (getDepictFor(table) != null || table.getForeignKeys().size() < 2) continue;
                if (table.getForeignKeys().stream().allMatch(fk -> getDepictFor(fk.getTargetEntity()) != null)) attach(table);
            }
        }
    }

    public Project getProject() {
        return project;
    }

    /** The query-builder queries made on this diagram. */
    public Folder<DiagramModel> getQueries() {
        return queries;
    }

    public DiagramModel createQuery(String name) {
        DiagramModel query = new DiagramModel(this, queries.proposeName(name));
        queries.add(query);
        return query;
    }

    /**
     * Puts the entity on the diagram (once), sized to its name and columns, right of the others.
     */
    public Depict attach(TableEntity2 unit) {
        TableEntity entity = (TableEntity) unit;
        Depict depict = getDepictFor(entity);
        if (depict != null) return depict;
        double grid = OrthogonalRouter.RouterSettings.getGridUnit();
        double width = TextMetrics.widthOf(entity.getName()) + 3 * grid;
        for (Attribute attribute : entity.getAttributes()) {
            width = Math.max(width, TextMetrics.widthOf(attribute.getName()) + TextMetrics.widthOf(attribute.getTypeString()) + 5 * grid);
        }
        double height = TextMetrics.getFont().getSize() + (entity.getAttributes().size() + 1) * grid + grid / 2;
        double x = 0;
        for (Depict other : getDepicts()) x = Math.max(x, other.getPosition().getRectX() + other.getPosition().getRectWidth());
        depict = new Depict(this, entity, new DoubleRect(x + 4 * grid, 2 * grid, OrthogonalRouter.RouterSettings.snapToGrid(width), height));
        getDepicts().add(depict);
        return depict;
    }

    /**
     * Places the depicts in rows, tallest first, with room for the lines between them, then routes
     * the lines. Groups are not kept by any mode yet.
     */
    public void autoArrange(GroupMode mode) {
        double grid = OrthogonalRouter.RouterSettings.getGridUnit();
        int perRow = (int) Math.ceil(Math.sqrt(getDepicts().size()));
        double x = 2 * grid, y = 2 * grid, rowHeight = 0;
        int inRow = 0;
        for (Depict depict : getDepicts()) {
            if (inRow == perRow) {
                x = 2 * grid;
                y += rowHeight + 4 * grid;
                rowHeight = 0;
                inRow = 0;
            }
            depict.getPosition().setPosition(x, y);
            x += depict.getPosition().getRectWidth() + 6 * grid;
            rowHeight = Math.max(rowHeight, depict.getPosition().getRectHeight());
            inRow++;
        }
        DrawingRouter.INSTANCE.route(this);
    }

    @Override
    public TreeUnit getParent() {
        return parentDiagramGroup != null ? parentDiagramGroup : project;
    }

    @Override
    public String getSymbolicName() {
        return "Diagram";
    }

    @Override
    public void refresh() {
        getDepicts().removeIf(depict -> depict.getEntity().isMarkedForDeletion());
        queries.refresh();
        scripts.refresh();
    }

    private final java.util.List<unnamed.BrowseDiagram> browses = new java.util.ArrayList<>();

    /** The relational data browses made on this diagram. */
    public java.util.List<unnamed.BrowseDiagram> getBrowses() {
        return browses;
    }

    public unnamed.BrowseDiagram createBrowse(String name) {
        unnamed.BrowseDiagram browse = new unnamed.BrowseDiagram(this, name);
        browses.add(browse);
        return browse;
    }
}
