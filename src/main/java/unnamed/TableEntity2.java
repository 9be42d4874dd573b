/*
 * A tree unit standing for a table or view, holding its attributes, the relations it owns and
 * those it imports; implementors can rename and refresh it.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;

import java.util.List;

public interface TableEntity2 extends TreeUnit {
    @Override
    String getName();

    boolean rename(String newName);

    String getNameWithSchemaName();

    List getAttributes();

    List getRelations();

    List getImportedRelations();

    boolean isView();

    boolean isVirtual();

    /** How SQL names the entity. */
    String ref();

    void refresh();
}
