/*
 * Shares one yyMMdd formatter used when BuildNumber prints its date.
 */
package unnamed

import java.time.format.DateTimeFormatter

object BuildNumberCompanion {
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyMMdd")

}
