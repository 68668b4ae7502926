/*
 * Stand-in for the framework's client module: the Guice context and its configuration, the call
 * scope, the lifecycle services and console logging.
 */
module com.dradetor.client {
    requires transitive com.google.guice;
    // Guice's Provider extends jakarta.inject's, which callers of Guice must read.
    requires transitive jakarta.inject;
    requires transitive io.vertx.core;
    requires transitive org.apache.logging.log4j;
    requires org.apache.logging.log4j.core;

    exports com.dradetor.client;
    exports com.dradetor.client.scopes;
    exports com.dradetor.client.services;
    exports com.dradetor.client.services.lifecycle;
    exports com.dradetor.client.utils;

    uses com.dradetor.client.services.lifecycle.IGuiceModule;
    uses com.dradetor.client.services.lifecycle.IGuicePostStartup;
    uses com.dradetor.client.services.lifecycle.IGuicePreDestroy;
}
