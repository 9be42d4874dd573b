/*
 * TiDB variant that sets nothing beyond the name it gives to TiDbBase.
 */
package unnamed;

public final class TiDbDbms extends TiDbBase {
    public TiDbDbms() {
        super("TiDB");
    }
}
