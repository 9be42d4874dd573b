/*
 * Receives coordinates: pen moves and line segments to a point, and rectangles given by corner and
 * size.
 */
package unnamed;

public interface CoordinateSink {
    void moveTo(double x, double y);
    void lineTo(double x, double y);
    void setRect(double x, double y, double width, double height);
}
