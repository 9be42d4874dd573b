package unnamed

/**
 * Returns a fresh WarehouseModel on each call, via create() or invoke().
 */
object WarehouseFactory : () -> WarehouseModel {
    fun create(): WarehouseModel {
        return WarehouseModel()
    }

    override fun invoke(): WarehouseModel {
        return create()
    }
}
