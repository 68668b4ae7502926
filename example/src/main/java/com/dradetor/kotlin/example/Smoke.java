/*
 * Runs an end-to-end check: it configures the server through system properties, boots the injector
 * and waits for loading, then sends two concurrent HTTP greetings, makes one event-bus request and
 * starts a shutdown probe. The finally block always destroys the context and then checks the
 * probe, so the success line prints only after shutdown is verified.
 */
package com.dradetor.kotlin.example;

import com.dradetor.client.IGuiceContext;
import com.dradetor.kotlin.GuicedCoroutines;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Boots the application, then exercises the Kotlin surfaces: REST/JSON,
 * event-bus delivery and coordinated shutdown of coroutines.
 */
public final class Smoke {

    public static void main(String[] args) throws Exception {
        System.setProperty("HTTP_HOST", "127.0.0.1");
        // Port 0 lets the server bind any free port; the real port is read from ServerCapture
        // later.
        System.setProperty("HTTP_PORT", "0");
        System.setProperty("HTTPS_ENABLED", "false");
        System.setProperty("VERTX_CLUSTER_ENABLED", "false");
        System.setProperty("TELEMETRY_ENABLED", "false");

        IGuiceContext context = IGuiceContext.instance();
        ShutdownProbe probe = null;
        boolean passed = false;
        try {
            IGuiceContext.registerModule("com.dradetor.kotlin.example");
            context.getConfig().setClasspathScanning(true)
                    .setAnnotationScanning(true)
                    .setMethodInfo(true)
                    .setFieldInfo(true);
            // Loading is asynchronous, so the check waits up to 60 seconds for loading to finish
            // before it uses injected beans or the server.
            context.inject();
            context.getLoadingFinished()
                    .toCompletionStage().toCompletableFuture()
                    .get(60, TimeUnit.SECONDS);

            GuicedCoroutines runtime = IGuiceContext.get(GuicedCoroutines.class);
            if (runtime == null) {
                throw new AssertionError("Kotlin module was not discovered");
            }

            try (HttpClient http = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .build()) {
                // Depends on ServerCapture.server having been set during startup, and reads the
                // port that was actually chosen for HTTP_PORT 0.
                String base = "http://127.0.0.1:" + ServerCapture.server.actualPort();
                // Both requests are in flight before either is awaited, so the two names are
                // handled concurrently, and each reply is checked against its own name.
                CompletableFuture<HttpResponse<String>> first = http.sendAsync(request(base, "Ada"), HttpResponse.BodyHandlers.ofString());
                CompletableFuture<HttpResponse<String>> second = http.sendAsync(request(base, "Grace"), HttpResponse.BodyHandlers.ofString());
                checkResponse(first.get(10, TimeUnit.SECONDS), "Ada");
                checkResponse(second.get(10, TimeUnit.SECONDS), "Grace");
            }

            Vertx vertx = IGuiceContext.get(Vertx.class);
            Message<Object> reply = vertx.eventBus().<Object>request("kotlin.hello", "Linus")
                    .toCompletionStage().toCompletableFuture()
                    .get(10, TimeUnit.SECONDS);
            Object body = reply.body();
            // The reply body may be a Greeting, a JsonObject or something else, and each is
            // reduced to a message string, with String.valueOf as the fallback.
            String message = body instanceof Greeting greeting ? greeting.getMessage()
                    : body instanceof JsonObject json ? json.getString("message")
                    : String.valueOf(body);
            if (!"Hello, Linus".equals(message)) {
                throw new AssertionError("Unexpected event reply: " + body);
            }

            probe = new ShutdownProbe(runtime);
            probe.getStarted().get(5, TimeUnit.SECONDS);
            passed = true;
        } finally {
            context.destroy();
            // probe is null when a step before it threw, so the check is skipped and that failure
            // propagates; otherwise destroy must have left cleaned true and the call's future
            // complete.
            if (probe != null && (!probe.getCleaned().get() || !probe.getCall().getFuture().isComplete())) {
                throw new AssertionError("Shutdown did not await coroutine cleanup");
            }
        }

        if (passed) {
            System.out.println("KOTLIN_SMOKE_OK: HTTP, event bus, discovery, JSON and shutdown");
        }
    }

    private static HttpRequest request(String base, String name) {
        return HttpRequest.newBuilder(URI.create(base + "/kotlin/hello/" + name))
                .timeout(Duration.ofSeconds(5))
                .GET()
                .build();
    }

    private static void checkResponse(HttpResponse<String> response, String name) {
        if (response.statusCode() != 200) {
            throw new AssertionError("HTTP " + response.statusCode() + ": " + response.body());
        }
        // Expects JSON whose message is "Hello, " plus the name and whose language is "Kotlin";
        // for Ada the message must be "Hello, Ada".
        JsonObject body = new JsonObject(response.body());
        if (!("Hello, " + name).equals(body.getString("message"))
                || !"Kotlin".equals(body.getString("language"))) {
            throw new AssertionError("Unexpected HTTP body: " + response.body());
        }
    }
}
