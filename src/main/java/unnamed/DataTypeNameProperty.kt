/*
 * Exposes the DataType name getter as a reflective property reference for generic code.
 */
package unnamed

import com.alravia.dbschema.schema.DataType
import kotlin.reflect.KProperty1

val DataTypeNameProperty: KProperty1<DataType, String?> = DataType::name
