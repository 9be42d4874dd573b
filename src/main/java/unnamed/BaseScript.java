/*
 * Base for Groovy scripts that share one static helper and one static flag across every instance;
 * constructing any script clears the flag for all of them.
 */
package unnamed;

import groovy.lang.Script;

public abstract class BaseScript extends Script {
    public static final ScriptHelper companion = new ScriptHelper(null);
    private static boolean flag;

    public BaseScript() {
        flag = false;
    }

    public static void reset() {
        companion.reset();
    }

    public static final void setFlag(boolean flag) {
        BaseScript.flag = flag;
    }
}
