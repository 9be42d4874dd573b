package com.alravia.common.logging.log4j2_plugins.build_info_resolver

/**
 * The build fields a template can ask BuildInfoResolver for, by their `field` code.
 */
enum class FieldName(val code: String) {
    COMMIT_HASH("commitHash"),
    BUILD_TIMESTAMP_UTC("buildTimestampUtc");

    companion object {
        fun getByCode(code: String): FieldName? = entries.firstOrNull { it.code == code }
    }
}
