/*
 * Base for runnable tasks that each give a description, default parameters and an execute step. It
 * also holds a shared helper that sends one JSON HTTP request and returns the response body as a
 * single string, which SetRenewalTypeAutomatic calls once per CSV row.
 */
package unnamed

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javafx.util.Callback

abstract class ApiTaskBase {

    abstract fun getDescription(): String
    abstract fun getDefaults(): Map<String, String>
    abstract fun execute(params: Map<String, String?>, callback: Callback<String, *>): String?

    fun sendRequest(
        method: String?,
        url: String,
        xml: String?
    ): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"))
        val http = URI(url).toURL().openConnection() as HttpURLConnection
        http.requestMethod = method
        http.addRequestProperty("Accept", "application/json")
        http.addRequestProperty("Content-Type", "application/json")
        // The body is sent only when one is given, and output must be enabled before the output
        // stream is opened.
        if (xml != null) {
            http.setDoOutput(true)
            val out = OutputStreamWriter(http.getOutputStream())
            out.write(xml)
            out.flush()
            out.close()
        }
        // Statuses 100 to 399 are read from the normal stream and anything else from the error
        // stream, so a 404 still yields the server's body text.
        val br =
            if (http.getResponseCode() > 99 && http.getResponseCode() < 400)
            {
                BufferedReader(
                    InputStreamReader(http.getInputStream())
                )
            }
            else BufferedReader(
                InputStreamReader(http.getErrorStream())
            )
        val sb = StringBuilder()
        try {
            br.use {
                while (true) {
                    // readLine drops line breaks, so a multi-line body comes back joined without
                    // separators.
                    val line = br.readLine() ?: break
                    sb.append(line)
                }
            }
        } finally {
            http.disconnect()
        }
        return sb.toString()
    }

}
