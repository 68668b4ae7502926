/*
 * Stand-in for the framework's application start.
 */
module com.dradetor.guicedinjection {
    requires transitive com.dradetor.client;

    exports com.dradetor.guicedinjection;
}
