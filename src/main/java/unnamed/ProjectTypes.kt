/*
 * Gives read-only access to the four project types, each getter reading the current value from
 * Project on every call.
 */
package unnamed

import com.alravia.dbschema.schema.Project

class ProjectTypes private constructor() {
    val primaryType: PrimaryType?
        get() = Project.primaryType

    val secondaryType: SecondaryType?
        get() = Project.secondaryType

    val tertiaryType: TertiaryType?
        get() = Project.tertiaryType

    val quaternaryType: QuaternaryType?
        get() = Project.quaternaryType
}
