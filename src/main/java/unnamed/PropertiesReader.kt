/*
 * Loads UTF-8 properties from a stream into the given table, either directly or after passing
 * every line through ResourceLineDecoder.
 */
package unnamed

import java.io.BufferedReader
import java.io.InputStream
import java.io.StringReader
import java.util.Properties

/**
 * Loads properties from the stream; outside dev mode each line is decoded before loading.
 */
fun loadProperties(properties: Properties, stream: InputStream?) {
    // A null stream leaves the table unchanged.
    if (stream != null) {
        stream.reader(Charsets.UTF_8).use { reader ->
            if (DevMode.isDevReadmePresent()) {
                properties.load(reader)
            } else {
                val builder = StringBuilder()
                BufferedReader(reader).use { bufferedReader ->
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        // Rejoining lines with newlines keeps comments and continuation lines
                        // intact for Properties.load.
                        if (builder.isNotEmpty()) {
                            builder.append("\n")
                        }
                        builder.append(ResourceLineDecoder.decode(line))
                    }
                }
                StringReader(builder.toString()).use { decodedReader ->
                    properties.load(decodedReader)
                }
            }
        }
    }
}
