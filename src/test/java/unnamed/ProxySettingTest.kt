package unnamed

import com.alravia.dbschema.config.system.Configuration
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.llm.LlmServer
import java.io.File

/** The proxy of the settings carries the licence client's and the AI providers' requests (stubs/http-proxy logs them). */
class ProxySettingTest {

    @Test
    fun licenceAndAiRequestsGoThroughTheProxyOfTheSettings() {
        val proxy = ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/http-proxy/HttpProxyServer.java", "0")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        val llm = LlmServer.start(0)
        try {
            val log = proxy.inputReader()
            val port = log.readLine().substringAfterLast(":")
            LicenceServerStandIn.start()
            Configuration.proxyType.setValue("1")
            Configuration.proxyHost.setValue("127.0.0.1")
            Configuration.proxyPort.setValue(port)
            Configuration.proxyUser.setValue("tester")
            Configuration.proxyPassword.setValue("proxy-pw")

            assertTrue(AppAuthClient().appAuth("someone@example.org") is com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.ErrorAppAuthResponse)
            assertTrue(log.readLine().startsWith("PROXY POST " + System.getProperty(LicenseServerUrls.PROPERTY)))
            val url = "http://127.0.0.1:${llm.address.port}"
            val models = runBlocking { AiClientRegistry.localProvider.listModels(AiProviderConfig(apiKey = null, model = null, endpointUrl = url)) }
            assertEquals(LlmServer.models.sorted(), models)
            assertEquals("PROXY GET $url/api/tags user tester", log.readLine())
        } finally {
            llm.stop(0)
            proxy.destroy()
        }
    }
}
