/*
 * Holds one shared instance; the private constructor stops any other from being made.
 */
package unnamed;

public final class UnitHolder {

    static final UnitHolder INSTANCE = new UnitHolder();

    private UnitHolder() {
    }

}
