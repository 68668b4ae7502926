/*
 * Runs the example's two starts, each in a JVM of its own: Main serving greetings until its context
 * is destroyed, and the Smoke check.
 */
package com.dradetor.kotlin.example

import com.dradetor.client.IGuiceContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers

class MainTest {
    @Test
    fun `Main answers a greeting, and 404 without a name, until its context is destroyed`() {
        // Port 0 lets the operating system pick any free port, so the request below reads the
        // bound port back through ServerCapture instead of assuming one.
        System.setProperty("HTTP_PORT", "0")
        Main.main(arrayOf())
        try {
            // HttpClient is AutoCloseable on current JDKs, so use closes the client before the
            // context is destroyed.
            HttpClient.newHttpClient().use { http ->
                val base = "http://127.0.0.1:${ServerCapture.server.actualPort()}/kotlin/hello/"
                val greeting = http.send(HttpRequest.newBuilder(URI.create(base + "Ada")).build(), BodyHandlers.ofString())
                assertEquals(200, greeting.statusCode())
                assertEquals("""{"message":"Hello, Ada","language":"Kotlin"}""", greeting.body())
                // The base ends in a slash, so the name segment is empty, and the expected 404
                // shows that an empty name matches no route.
                assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(base)).build(), BodyHandlers.discarding()).statusCode())
            }
        } finally {
            // Kept in finally so the context is destroyed even when a request or an assertion
            // fails.
            IGuiceContext.instance().destroy()
        }
    }
}

class SmokeTest {
    @Test
    fun `Smoke completes and prints its success line`() {
        val printed = ByteArrayOutputStream()
        val console = System.out
        // Autoflush sends each println straight into the buffer, and System.out is put back in
        // finally even if Smoke throws.
        System.setOut(PrintStream(printed, true))
        try {
            Smoke.main(arrayOf())
        } finally {
            System.setOut(console)
        }
        // The captured output doubles as the failure message, so a missing marker shows what Smoke
        // printed instead.
        assertTrue(printed.toString().contains("KOTLIN_SMOKE_OK"), printed.toString())
    }
}
