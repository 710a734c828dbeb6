// Stand-in for the MelroRel API server: sign-in succeeds for the numbers given after the port.
package stub

import java.net.InetSocketAddress

import com.sun.net.httpserver.HttpServer

fun startApiServer(port: Int, numbers: List<String>): HttpServer =
    HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/signin") { exchange ->
            val phone = exchange.requestURI.path.substringAfterLast('/')
            val body = "{\"success\":${phone in numbers}}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

fun main(args: Array<String>) {
    startApiServer(args[0].toInt(), args.drop(1))
}
