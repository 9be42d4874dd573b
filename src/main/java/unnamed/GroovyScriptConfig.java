/*
 * Groovy compiler configuration for scripts. Every compiled script extends GroovyScriptBaseClass
 * and gets EscapeChars, ObjectId, SyncFilter, SyncPair and Dbms as default imports, and
 * compilation runs in verbose mode. When a root file is given, its parent directory is added to
 * the classpath, so scripts can reach classes kept beside that file.
 */
package unnamed;

import com.alravia.dbschema.data.model.data.GroovyScriptBaseClass;
import com.alravia.dbschema.data.model.data.ObjectId;
import com.alravia.dbschema.dbms.Dbms;
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair;
import com.alravia.dbschema.dbms.sync.model.SyncFilter;
import com.alravia.dbschema.sys.EscapeChars;

import java.io.File;
import java.util.List;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;

public final class GroovyScriptConfig extends CompilerConfiguration {

    public GroovyScriptConfig(File rootFile) {
        this.setScriptBaseClass(GroovyScriptBaseClass.class.getName());
        ImportCustomizer importCustomizer = new ImportCustomizer();
        String[] stringArray = new String[]{EscapeChars.class.getName(), ObjectId.class.getName(), SyncFilter.class.getName(), SyncPair.class.getName(), Dbms.class.getName()};
        importCustomizer.addImports(stringArray);
        this.addCompilationCustomizers(new CompilationCustomizer[]{importCustomizer});
        this.setVerbose(true);
        if (rootFile != null) {
            // The current classpath list is extended and then written back through
            // setClasspathList.
            List list = this.getClasspath();
            list.add(rootFile.getParent());
            this.setClasspathList(list);
        }
    }
}
