/*
 * Switch lookup for JavaFX ButtonData ordinals: YES maps to 1, NO to 2, and every other constant,
 * such as OK_DONE or CANCEL_CLOSE, stays 0.
 */
package unnamed;

import javafx.scene.control.ButtonBar.ButtonData;

public final class ColumnListButtonDataSwitchMap {
    public static final int[] ButtonDataOrdinals;

    static {
        int[] ordinals = new int[ButtonData.values().length];

        try {
            ordinals[ButtonData.YES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ButtonData.NO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        ButtonDataOrdinals = ordinals;
    }
}
