/*
 * Stand-in: a service that gets the HTTP server before it listens.
 */
package com.dradetor.vertx.web.spi;

import io.vertx.core.http.HttpServer;

public interface VertxHttpServerConfigurator {
    HttpServer builder(HttpServer builder);
}
