/*
 * Classifies DBMS ids by exact, case-sensitive string comparison.
 */
package unnamed

object DbmsFamilyChecker {
    fun isMongoFamily(dbmsId: String): Boolean = dbmsId == "MongoDb" || dbmsId == "DocumentDB"
    fun isDynamoDb(dbmsId: String): Boolean = dbmsId == "DynamoDB"
}
