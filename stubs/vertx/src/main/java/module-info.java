/*
 * Stand-in for the framework's Vert.x module: the Vert.x of each injector and its event-bus
 * consumers.
 */
module com.dradetor.vertx {
    requires transitive com.dradetor.client;
    requires transitive io.vertx.core;
    // ContextInternal's promises extend Netty types, which Kotlin callers must read.
    requires transitive io.netty.common;

    exports com.dradetor.vertx;
    exports com.dradetor.vertx.web.spi;

    provides com.dradetor.client.services.lifecycle.IGuiceModule with com.dradetor.vertx.VertxModule;
    provides com.dradetor.client.services.lifecycle.IGuicePostStartup with com.dradetor.vertx.VertxModule;
    provides com.dradetor.client.services.lifecycle.IGuicePreDestroy with com.dradetor.vertx.VertxModule;
}
