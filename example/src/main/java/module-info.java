/**
 * Declares the example's dependencies, opens its package to Guice, REST, Vert.x, Jackson and
 * Kotlin reflection for injection and serialization, and registers ServerCapture as the HTTP
 * server configurator service.
 */
module com.dradetor.kotlin.example {
    requires com.dradetor.kotlin;
    requires com.dradetor.guicedinjection;
    requires com.dradetor.rest;
    // The Smoke verifier uses java.net.http to call the HTTP routes.
    requires java.net.http;

    opens com.dradetor.kotlin.example to
            com.google.guice,
            com.dradetor.rest,
            com.dradetor.vertx,
            tools.jackson.databind,
            tools.jackson.module.kotlin,
            kotlin.reflect;

    provides com.dradetor.vertx.web.spi.VertxHttpServerConfigurator with
            com.dradetor.kotlin.example.ServerCapture;
}
