package unnamed

import com.alravia.dbschema.schema.ForeignKey

/** Units as the user reads them in messages. */
object DisplayNames {
    /** `table.key -> target`, for example `orders.fk_customer -> customers`. */
    @JvmStatic
    fun format(fk: ForeignKey): String = "${fk.entity.name}.${fk.name} -> ${fk.targetEntity.name}"
}
