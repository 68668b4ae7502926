/*
 * Stand-in for the framework's JSON module: the shared Jackson 3 mapper.
 */
module com.dradetor.jsonrepresentation {
    requires transitive tools.jackson.databind;

    exports com.dradetor.modules.services.jsonrepresentation;
}
