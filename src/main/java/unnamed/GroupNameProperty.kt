/*
 * Holds one shared reference to Group's name property for reflective reading and setting.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Group

import kotlin.reflect.KMutableProperty1

internal object GroupNameProperty {
    val INSTANCE: KMutableProperty1<Group, String?> = Group::name
}
