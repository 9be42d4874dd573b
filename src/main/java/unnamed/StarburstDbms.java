/*
 * Starburst variant that sets nothing beyond the name it gives to StarburstBase.
 */
package unnamed;

public final class StarburstDbms extends StarburstBase {
    public StarburstDbms() {
        super("Starburst");
    }
}
