/*
 * Reads subscription ids from a semicolon-separated CSV file. For each row it posts a
 * ChangeRenewalType request with renewalTypeId 2 to the store's Subscriptions API and passes each
 * response to the callback.
 */
package unnamed

import de.siegmar.fastcsv.reader.CsvReader
import de.siegmar.fastcsv.reader.CsvRecordHandler
import java.nio.file.Paths
import java.util.HashMap
import javafx.util.Callback

class SetRenewalTypeAutomatic : ApiTaskBase() {
    override fun getDescription(): String {
        return "Export Renewal Type: Manual, Payment Method: Visa Master Card, American Express, Discover"
    }

    /**
     * The account id and secret key default to empty and must be supplied before running.
     */
    override fun getDefaults(): Map<String, String> {
        val res = HashMap<String, String>()
        res["subscriptionReactivateFile"] = "C:/Temp/subscriptionsToReactivate.csv"
        res["vendorAccountId"] = ""
        res["apiSecretKey"] = ""
        return res
    }


    override fun execute(params: Map<String, String?>, callback: Callback<String, *>): String? {
        val path = Paths.get(params["subscriptionReactivateFile"])
        val csv = CsvReader.builder()
            .fieldSeparator(';')
            .quoteCharacter('"')
            .skipEmptyLines(true)
            .build(CsvRecordHandler.builder().build(), path)
            .iterator()
        while (csv.hasNext()){
            // Only the first field of each record is used, and the reader skips empty lines.
            val subscriptionId = csv.next().fields[0]
            // The callback receives "ChangeRenewalType <id> <response body>" for each row. The id
            // and vendorAccountId are placed unquoted in the JSON, so they must be numeric text.
            callback.call("ChangeRenewalType " + subscriptionId + " " + sendRequest(
                "POST",
                "https://store.payproglobal.com/api/Subscriptions/ChangeRenewalType",
                """{  
                    "renewalTypeId": "2",  
                    "subscriptionId": $subscriptionId,  
                    "vendorAccountId": ${params["vendorAccountId"]},  
                    "apiSecretKey": "${params["apiSecretKey"]}",  }
                    """.trimIndent()
            ))
        }
        // Reached only after every row has been sent; an exception from reading the file or from a
        // request ends the loop early.
        return "Done"
    }

    override fun toString(): String {
        return "Set Renewal Type to Automatic"
    }

}
