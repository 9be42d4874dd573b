/*
 * Contract for an exporter that writes units into a StringWriter, reports issues and validity, and
 * runs as a cancellable task.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.AbstractUnit;

import java.io.StringWriter;
import java.util.List;

public interface Exporter {

    boolean export(AbstractUnit unit, StringWriter sw);


    List getIssues();

    boolean isValid();

    void reset();

    boolean isEnabled();

    void run();





    boolean isCancelled();

    boolean isDone();


}
