package unnamed;

/** The companion of ParamScope: its lists are the enum's static fields. */
public final class ParamScopeCompanion {
    ParamScopeCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
