/*
 * Maps ParameterKind ordinals to switch case numbers in an order unlike the declaration: OPTIONAL
 * 1, BRANCH 2, RADIO_GROUP 3, CHECK_BOX_GROUP 4, TEXT 5, VARIABLE 6.
 */
package unnamed;

public final class ParameterKindSwitchMap {
    public static final int[] parameterKindOrdinals;

    static {
        // ROOT is never assigned, so its slot stays 0; for example ordinal 0 gives 0 while
        // OPTIONAL, ordinal 6, gives 1.
        int[] ordinals = new int[ParameterKind.values().length];

        try {
            ordinals[ParameterKind.OPTIONAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ParameterKind.BRANCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ParameterKind.RADIO_GROUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ParameterKind.CHECK_BOX_GROUP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ParameterKind.TEXT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ParameterKind.VARIABLE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        parameterKindOrdinals = ordinals;
    }
}
