/*
 * Keeps the last server passed to builder in a static field and returns it unchanged.
 */
package com.dradetor.kotlin.example;

import com.dradetor.vertx.web.spi.VertxHttpServerConfigurator;

import io.vertx.core.http.HttpServer;

/** Captures the HTTP server so the smoke verifier can read its bound port. */
public final class ServerCapture implements VertxHttpServerConfigurator {
    /**
     * Volatile because startup writes it and Smoke's main thread reads it; null until builder
     * runs.
     */
    static volatile HttpServer server;

    @Override
    public HttpServer builder(HttpServer builder) {
        server = builder;
        return builder;
    }
}
