/*
 * Maps URL parameter scopes to their list position, numeric code, name and per-DBMS default value;
 * the db scope has no default.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsDef

object UrlParamUtils {
    fun isSupportedParam(param: ParamScope): Boolean = param != ParamScope.db

    /**
     * Throws IllegalArgumentException when param is absent from ParamScope.params.
     */
    fun indexOfParam(param: ParamScope): Int =
        ParamScope.params.indexOf(param).takeIf { it >= 0 }
            ?: throw IllegalArgumentException("$param is not a URL parameter")

    fun paramCode(param: ParamScope): Int = ParamContext.code(indexOfParam(param))

    fun paramName(param: ParamScope): String = param.name

    fun defaultParamValue(dbmsDef: DbmsDef, param: ParamScope): String? =
        if (!isSupportedParam(param)) {
            null
        } else {
            // The position selects one of five defaults, e.g. index 2 gives defaultUrlParam3.
            defaultParamValues(dbmsDef)[indexOfParam(param)]
        }

    private fun defaultParamValues(dbmsDef: DbmsDef): Array<String?> = arrayOf(
        dbmsDef.defaultUrlParam.value(),
        dbmsDef.defaultUrlParam2.value(),
        dbmsDef.defaultUrlParam3.value(),
        dbmsDef.defaultUrlParam4.value(),
        dbmsDef.defaultUrlParam5.value()
    )
}
