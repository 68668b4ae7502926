/*
 * Stand-in: the shared Jackson 3 mapper, rebuilt with every module that is registered.
 */
package com.dradetor.modules.services.jsonrepresentation;

import tools.jackson.databind.JacksonModule;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

import java.util.concurrent.atomic.AtomicReference;

public interface IJsonRepresentation {
    AtomicReference<JsonMapper> mapper = new AtomicReference<>(new JsonMapper());

    static void registerModule(JacksonModule module) {
        mapper.updateAndGet(current -> current.rebuild().addModule(module).build());
    }

    static ObjectMapper getObjectMapper() {
        return mapper.get();
    }
}
