/*
 * A dockable workspace unit with a view it can attach to a JavaFX scene, show, hide and refresh;
 * getUnit defaults to the unit model.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

import javafx.scene.Scene;

public interface SceneUnit extends WorkspaceUnit, Dockable2 {
    void refreshView();

    AbstractUnit getUnitModel();

    boolean attachToScene(Scene scene);

    void show();

    boolean isVisible();

    void hide();

    @Override
    public default TreeUnit getUnit() {
        return getUnitModel();
    }
}
