package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.Depict;
import com.alravia.dbschema.diagram.model.Drawing;
import com.alravia.dbschema.diagram.model.Folder;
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

    public Diagram(Project project, String name) {
        super(name);
        this.project = project;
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
        return project;
    }

    @Override
    public String getSymbolicName() {
        return "Diagram";
    }

    @Override
    public void refresh() {
        getDepicts().removeIf(depict -> depict.getEntity().isMarkedForDeletion());
        queries.refresh();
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
