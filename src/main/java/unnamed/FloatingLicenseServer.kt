/*
 * Starts an HTTP server only when the loaded license is a FloatingLicense, serving /fls, /live and
 * /read on a 50-thread pool, and registers it with LicenseServerHolder; otherwise throws.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FloatingLicenseServer {

    companion object {

        private fun newWorkerThread(r: Runnable): Thread {
            val t = Thread(r)
            // Daemon workers do not keep the JVM running on their own.
            t.setDaemon(true)
            // Uses the id of the thread asking the pool for a worker, not the new thread's, so
            // several workers can share one name.
            t.setName("FLS-HTTP-Worker-" + Thread.currentThread().id)
            return t
        }
    }

    fun startServer(port: Int): String {
        val opt = LicenseInfo.findLicense()
        if (opt is FloatingLicense) {
            val server = HttpServer.create(InetSocketAddress(port), 0)
            server.executor = newWorkerExecutor()
            server.createContext("/fls", FlsHandler())
            server.createContext("/live", LiveReadHandler())
            server.createContext("/read", LiveReadHandler())
            server.start()
            LicenseServerHolder.register(server)
            val quantity = opt.quantity
            // A quantity of 1 gives "user.", and 2 gives "users.".
            return "License Server started.\nMaximal $quantity concurrent user" + if (quantity > 1) "s." else "."
        } else
            throw RuntimeException("No floating license loaded. Please load it using the command 'register'.")
    }

    private fun newWorkerExecutor(): Executor {
        return Executors.newFixedThreadPool(50, ::newWorkerThread)
    }

}
