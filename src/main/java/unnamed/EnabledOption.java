/*
 * A BaseOption constructed with true as its single argument.
 */
package unnamed;

public final class EnabledOption extends BaseOption {
    public EnabledOption() {
        super(true);
    }
}
