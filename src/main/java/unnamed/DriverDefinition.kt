package unnamed

/**
 * One JDBC driver of a driver type, as drivers.xml lists it: the driver classes, the URL template with its
 * <host>, <port>, <db> and <param>..<param5> placeholders, and the labels of the connection fields.
 */
class DriverDefinition(
    val parentName: String,
    classNames: String,
    val url: String,
    val instanceLabel: String?,
    val userLabel: String?,
    private val params: Array<String?>,
    val website: String?,
    val description: String?,
    val isEncodePassword: Boolean
) {
    /** Several classes may be given, separated by ';'. */
    val classes: List<String> = classNames.split(';').map { it.trim() }.filter { it.isNotEmpty() }
    val driverClasses: List<String> get() = classes
    val driverClass: String? get() = classes.firstOrNull()
    val driverTypeName: String get() = parentName
    val dbType: String get() = parentName
    val name: String get() = description ?: url

    var isAuthenticate = true
    var isShareConnection = false
    var hideExtensions: String? = null
    var isSkipPortIfDefault = false
    var isLinuxCompatible = true
    var isDefo = false
    var userPromptText: String? = null
    var isEnabled = true

    val isDefault: Boolean get() = isDefo

    fun dbmsName(): String = parentName

    fun matchesDbType(dbType: String): Boolean = this.dbType.equals(dbType, true)

    fun matchesDriverClass(className: String): Boolean = classes.any { it.equals(className, true) }

    /** The label given in drivers.xml for an URL parameter; a trailing '?' marks it optional. */
    fun paramValue(param: ParamScope): String? = params[UrlParamUtils.indexOfParam(param)]

    fun hasParam(param: ParamScope): Boolean = url.contains("<${param.name}>")

    /** The label of an URL parameter's field, without the '?' that marks it optional. */
    fun getParamLabel(param: ParamScope): String? = paramValue(param)?.removeSuffix("?")?.ifBlank { null }

    fun isParamOptional(param: ParamScope): Boolean = paramValue(param)?.endsWith("?") == true

    /** 32: the database may be left empty (its label ends with '?'); code(i): the URL has the parameter at i. */
    fun hasFlag(flag: Int): Boolean {
        var flags = if (instanceLabel?.endsWith("?") == true) 32 else 0
        ParamScope.params.forEachIndexed { i, p -> if (hasParam(p)) flags = flags or code(i) }
        return flags and flag != 0
    }

    override fun toString(): String = name

    companion object {
        /** The flag bit of the URL parameter at an index of ParamScope.params. */
        @JvmStatic
        fun code(i: Int): Int = 1 shl (8 + i)
    }
}

typealias ParamContext = DriverDefinition
