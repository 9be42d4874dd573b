/*
 * Canvas that tells its layout parent it is resizable and reports its current width and height as
 * preferred sizes.
 */
package unnamed;

import javafx.scene.canvas.Canvas;

public final class ResizableCanvas extends Canvas {

    public boolean isResizable() {
        return true;
    }

    public double prefWidth(double fixedHeight) {
        return this.getWidth();
    }

    public double prefHeight(double width) {
        return this.getHeight();
    }
}
