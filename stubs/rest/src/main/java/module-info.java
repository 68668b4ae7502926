/*
 * Stand-in for the framework's REST module: serves the scanned Jakarta REST resources on Vert.x.
 */
module com.dradetor.rest {
    requires transitive jakarta.ws.rs;
    requires com.dradetor.vertx;
    requires com.dradetor.jsonrepresentation;

    uses com.dradetor.vertx.web.spi.VertxHttpServerConfigurator;

    provides com.dradetor.client.services.lifecycle.IGuicePostStartup with com.dradetor.rest.RestServer;
}
