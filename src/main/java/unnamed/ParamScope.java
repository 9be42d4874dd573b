/*
 * Parameter scopes for a connection: db plus five numbered params. params holds the five non-db
 * scopes in declaration order, and allParams holds db followed by those same five, six entries in
 * all. Both lists are built once in the static initializer.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ParamScope {
    db,
    param,
    param2,
    param3,
    param4,
    param5;

    public static final ParamScopeCompanion Companion;
    public static final List<ParamScope> params;
    public static final List<ParamScope> allParams;
    private static final EnumEntries entries;

    static {
        Companion = new ParamScopeCompanion(null);
        ParamScope[] paramValues = new ParamScope[]{ParamScope.param, ParamScope.param2, ParamScope.param3, ParamScope.param4, ParamScope.param5};
        params = CollectionsKt.listOf(paramValues);
        allParams = CollectionsKt.plus((Collection<ParamScope>) CollectionsKt.listOf(ParamScope.db), (Iterable<ParamScope>) params);
        entries = EnumEntriesKt.enumEntries(ParamScope.values());
    }
}
