/*
 * Maps JLine terminal signal ordinals to switch case numbers: QUIT 1, INT 2, and any other signal
 * such as WINCH 0.
 */
package unnamed;

import org.jline.terminal.Terminal.Signal;

public final class SignalSwitchMap {
    public static final int[] signalOrdinals;

    static {
        int[] ordinals = new int[Signal.values().length];

        try {
            ordinals[Signal.QUIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[Signal.INT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        signalOrdinals = ordinals;
    }
}
