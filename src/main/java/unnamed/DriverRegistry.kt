/*
 * Fetches the server's JDBC driver list and driver archives over HTTP. findDescriptor loads the
 * list on first use, caches it once it is non-empty, and looks drivers up by resolved name.
 * downloadDriver writes a driver's archive to a given path. Both go through executeRequest, which
 * builds a new client per call and rejects responses that are not 200 or have no body.
 */
package unnamed

import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import java.nio.file.Files
import java.nio.file.Path
import org.apache.hc.client5.http.classic.methods.HttpGet
import org.apache.hc.client5.http.classic.methods.HttpUriRequest
import org.apache.hc.core5.http.ClassicHttpRequest
import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.io.entity.EntityUtils
import org.apache.logging.log4j.LogManager
import kotlin.text.Charsets

object DriverRegistry {
    private val log = LogWrapper(LogManager.getLogger(DriverRegistry::class.java.name.replace("\$Companion", "")))
    /**
     * Stays null until a fetch returns a non-empty map. A failed fetch yields an empty map that is
     * not cached, so later lookups retry the request.
     */
    @Volatile
    private var serverDrivers: Map<String, DriverDescriptor>? = null

    @JvmStatic
    fun findDescriptor(driverId: String): DriverDescriptor? {
        val drivers = serverDrivers ?: loadServerDrivers().also { if (it.isNotEmpty()) serverDrivers = it }
        // Child driver types resolve to their parent's name, so they share the parent's server
        // descriptor.
        return drivers[resolveDriverName(driverId)]
    }

    fun downloadDriver(driverId: String, destination: Path) {
        val name = resolveDriverName(driverId)
        val url = DownloadUrls.driver(name)
        val request = HttpGet(url)
        // Runs before any request is sent.
        DownloadGuard.check()
        executeRequest(request) { response ->
            saveResponse(destination, response)
        }
    }

    private fun fetchServerDrivers(): Map<String, DriverDescriptor> {
        return try {
            executeRequest(HttpGet(DownloadUrls.driverList())) { response ->
                parseServerList(response)
            }
        } catch (exception: Exception) {
            log.d(exception) { "Failed to load server JDBC driver list" }
            emptyMap()
        }
    }

    private fun <T> executeRequest(
        request: HttpUriRequest,
        handler: (ClassicHttpResponse) -> T,
    ): T {
        // The handler runs inside execute, so the body is consumed before the client is closed.
        return HttpClientFactory.newClientBuilder().build().use { client ->
            client.execute(request as ClassicHttpRequest) { response ->
                if (response.code != 200) {
                    throw RuntimeException("Unexpected response [${response.code}] for request [$request]")
                }
                if (response.entity == null) {
                    throw RuntimeException("Missing response body for request [$request]")
                }
                handler(response)
            }
        }
    }

    private fun resolveDriverName(driverId: String): String {
        // Use the parent's driver name when the driver type has one.
        return DriverTypes.getOrCreate(driverId).parentName ?: driverId
    }

    private fun loadServerDrivers(): Map<String, DriverDescriptor> {
        return fetchServerDrivers()
    }
    private fun saveResponse(destination: Path, response: ClassicHttpResponse): Long {
        // Creates or truncates the destination and returns the number of bytes copied.
        return Files.newOutputStream(destination).buffered().use { output ->
            response.entity.content.copyTo(output)
        }
    }

    private fun parseServerList(response: ClassicHttpResponse): Map<String, DriverDescriptor> {
        val body = EntityUtils.toString(response.entity, Charsets.UTF_8)
        // Each non-blank line is one descriptor; when a dbId repeats, the descriptor from the last
        // such line is kept.
        return body.lineSequence()
            .filter { it.isNotBlank() }
            .map { DriverDescriptorParser.parse(it) }
            .associateBy { it.dbId() }
    }
}
