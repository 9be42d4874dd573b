/*
 * Groovy import customizer with preset default imports, so scripts compiled with it can use JDBC
 * Connection, Groovy Sql, Dbms, EscapeChars, ObjectId, SyncFilter and SyncPair without import
 * statements. It also star-imports two application packages, schema and diagram model, so every
 * public class in them is visible by its simple name.
 */
package unnamed;

import com.alravia.dbschema.data.model.data.ObjectId;
import com.alravia.dbschema.dbms.Dbms;
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair;
import com.alravia.dbschema.dbms.sync.model.SyncFilter;
import com.alravia.dbschema.sys.EscapeChars;

import groovy.sql.Sql;

import java.sql.Connection;

import org.codehaus.groovy.control.customizers.ImportCustomizer;

public final class DefaultImportCustomizer extends ImportCustomizer {

    public DefaultImportCustomizer() {
        String[] stringArray = new String[]{Connection.class.getName(), EscapeChars.class.getName(), ObjectId.class.getName(), SyncFilter.class.getName(), SyncPair.class.getName(), Sql.class.getName(), Dbms.class.getName()};
        this.addImports(stringArray);
        stringArray = new String[]{"com.alravia.dbschema.schema", "com.alravia.dbschema.diagram.model"};
        this.addStarImports(stringArray);
    }
}
