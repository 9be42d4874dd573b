/*
 * Docks a plugin's HTML dashboard in a WebView next to a reload button. reload fills a shared
 * template with the theme, database id and plugin source, writes the result as plugin.html under
 * the data directory and loads it. Once that page finishes loading, the load listener calls
 * initConnection to expose window.db, backed by an AiDashboardConnection, and then calls the
 * page's window.__onDbReady hook. The connection is dropped before each new load so every page
 * gets a fresh one. runScript runs further JavaScript inside whatever page is loaded.
 */
package unnamed

import com.alravia.dbschema.ai.engine.AiDashboardConnection
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.project.html.HTML5Writer
import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.scene.web.WebView
import netscape.javascript.JSObject
import org.apache.logging.log4j.LogManager

class ManagementDashboardPane(private val workspaceProvider: Workspace2, val plugin: Plugin2) : HBox(), SceneUnit  {

    override fun getLeafId() = "Tools"
    override fun getSide() = DockSide.TOP
    override fun getWorkspace() = workspaceProvider
    override fun getHeader(): Node = AppContext.icon().create()
    /**
     * Set only by initConnection, and cleared whenever a new page is about to load.
     */
    private var connection: AiDashboardConnection? = null

    private val actionBar  = MessageBundle(ManagementDashboardPane::class, this)
    private val webView: WebView = WebView().apply {
        Animations.setup(this)
        setCache(true)
        engine.loadWorker.stateProperty().addListener { obs, _, newState ->
            if (newState == Worker.State.SUCCEEDED) {
                val loc = engine.location ?: ""
                // Only the generated dashboard triggers setup, so the about:blank loads used by
                // show and reload are skipped here.
                if (!loc.contains("plugin.html")) return@addListener
                try { initConnection() } catch (e: Exception) {
                    log.warn(e) { "Management dashboard init failed" }
                    return@addListener
                }

                // Runs after window.db exists, so the page's ready hook can query at once; it is
                // skipped when setup failed.
                try { engine.executeScript("window.__onDbReady()") }
                catch (e: Exception) {
                    log.warn(e) { "Management dashboard data load failed" }
                }
            }
        }
        engine.setOnError {
            log.warn(it.exception) { "Management Dashboard Webview error" }
            Animations.handleError(this, it)
        }
        // JavaScript alert() calls go to the log instead of opening a dialog.
        engine.setOnAlert { e -> log.warn { "Management Dashboard alert " + e.data } }
    }
    /**
     * The plugin file name serves both as this node's id and as the folder that holds its
     * generated page.
     */
    private val pluginId = plugin.descriptor.fileName
    val self = this
    override fun isFloatable() = true
    override fun isClosable() = true
    override fun getContent(): Node = self
    override fun getUnit(): TreeUnit? = unitModel
    override fun getUnitModel(): AbstractUnit? = null
    override fun refreshView() {}
    override fun attachToScene(scene: Scene) = true

    init {
        id = pluginId
        HBox.setHgrow(webView, Priority.ALWAYS)
        children.addAll(
            VBox().withVBoxSpacing().addPaneChild(actionBar.createButton("reload")).apply { minWidth = USE_PREF_SIZE },
            webView
        )
        reload()
    }

    override fun show() {
        connection = null
        // Leaves an empty page, and the dashboard returns only on a later reload.
        Platform.runLater { try { webView.engine.load("about:blank") } catch (e: Exception) {} }
    }

    override fun hide() {
    }

    @ActionBinding
    fun reload() {
        // The Moonlight theme gives "dark moonlight", any other dark theme gives "dark", and a
        // light theme gives an empty class.
        val themeName   = ThemeManager.get().let { theme ->
            when (theme) {
                ThemeManager.Moonlight -> "dark moonlight"
                else -> if (ThemeManager.get().isDark) "dark" else ""
            }
        }
        val dbId        = workspace.project().dbId
        val dashDir = AppPaths.dataDir().resolve("dashboard").resolve(pluginId).toFile()
        dashDir.mkdirs()

        // Placeholders are swapped as plain text, so the values go into the HTML unescaped.
        val html = dashboardTemplate
            .replace("\$themeClass", themeName)
            .replace("\$dbId",   dbId)
            .replace("\$plugin", plugin.source)

        val htmlFile = dashDir.resolve("plugin.html")
        htmlFile.writeText(html, Charsets.UTF_8)

        // The millisecond suffix gives each reload a distinct URL, for example ?t=1000 on one
        // reload and ?t=2500 on the next.
        val url = htmlFile.toURI().toURL().toExternalForm()+"?t="+System.currentTimeMillis()
        Platform.runLater {
            connection = null
            // Blanking the page first and loading the file on a later pulse forces a full new
            // load. The listener then fires again for plugin.html and sets up a new connection.
            webView.engine.load("about:blank")
            Platform.runLater { webView.engine.load(url) }
        }
    }

    fun runScript(script: String) {
        Platform.runLater {
            // Wrapping the script keeps its own variables out of the page's globals and allows a
            // top-level return; errors are printed rather than thrown.
            try {
                // Wrap the script in an IIFE
                webView.engine.executeScript("(function(){\n$script\n})();")
            } catch (e: Exception) {
                System.out.println("Dashboard runScript FAILED: ${e.message}")
            }
        }
    }

    private fun initConnection() {
        connection = AiDashboardConnection(workspace.connector)
        // The window.db wrapper below turns the JSON strings returned by dashboardConnection into
        // objects. On a null result or a thrown error it returns an object with an error field
        // instead, so page code always gets an object back.
        val window = webView.engine.executeScript("window") as JSObject
        window.setMember("dashboardConnection", connection)
        webView.engine.executeScript("""
            window.db = {
                query: function(sql) {
                    try {
                        var r = window.dashboardConnection.query(sql);
                        if (r == null) return { error: 'No response from server', columns: [], rows: [] };
                        return JSON.parse(r);
                    } catch(e) {
                        return { error: String(e), columns: [], rows: [] };
                    }
                },
                execute: function(sql) {
                    try {
                        var r = window.dashboardConnection.execute(sql);
                        if (r == null) return { error: 'No response from server' };
                        return JSON.parse(r);
                    } catch(e) {
                        return { error: String(e) };
                    }
                }
            };
        """.trimIndent())
    }

    companion object DashboardTemplate {
        /**
         * Loaded once on first use and shared by every pane.
         */
        private val dashboardTemplate: String by lazy { HTML5Writer.loadTemplate("plugin.html") }
        private val log = LogWrapper(LogManager.getLogger(DashboardTemplate::class.java.name.replace("\$Companion", "")))
    }

}
