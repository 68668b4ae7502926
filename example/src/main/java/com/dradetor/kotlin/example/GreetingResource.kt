/*
 * Serves GET requests for a name by running the suspending greeting service through the coroutine
 * runtime and returning its Greeting as a future.
 */
package com.dradetor.kotlin.example

import com.google.inject.Inject
import com.dradetor.kotlin.GuicedCoroutines

import io.vertx.core.Future

import jakarta.ws.rs.GET
import jakarta.ws.rs.Path
import jakarta.ws.rs.PathParam
import jakarta.ws.rs.Produces

/**
 * Jakarta REST resource returning the greeting from the suspending service.
 */
@Path("/kotlin/hello")
@Produces("application/json")
class GreetingResource @Inject constructor(
    private val coroutines: GuicedCoroutines,
    private val service: GreetingService,
) {
    @GET
    @Path("/{name}")
    fun hello(@PathParam("name") name: String): Future<Greeting> = coroutines.future {
        // The whole Greeting becomes the JSON response body.
        service.greet(name)
    }
}
