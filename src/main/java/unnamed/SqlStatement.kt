package unnamed

/** The label of an object type in a DBMS's words ("Foreign Keys"; "Collections" for the tables of MongoDb). */
object SqlStatement {
    fun getLabel(dbId: String, type: ObjectType): String =
        if (type == ObjectType.Tables && dbId == "MongoDb") "Collections" else type.name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")
}
