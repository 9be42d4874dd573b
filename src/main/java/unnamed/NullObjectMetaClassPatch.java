/*
 * Engine provider that, after base initialization, evaluates Groovy making toString on Groovy's
 * null object return an empty string.
 */
package unnamed;

public final class NullObjectMetaClassPatch extends EngineProvider {

    NullObjectMetaClassPatch() {
    }

    @Override
    public void initialize() {
        super.initialize();
        this.getEngine().evaluate("org.codehaus.groovy.runtime.NullObject.getMetaClass().toString = { -> '' }");
    }
}
