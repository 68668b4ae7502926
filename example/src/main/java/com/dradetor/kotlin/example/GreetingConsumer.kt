/*
 * Answers event-bus messages by running the suspending greeting service inside the shared
 * coroutine runtime.
 */
package com.dradetor.kotlin.example

import com.google.inject.Inject
import com.dradetor.kotlin.GuicedCoroutines
import com.dradetor.vertx.VertxEventDefinition

import io.vertx.core.Future

/**
 * Event-bus consumer using the same Kotlin runtime.
 */
class GreetingConsumer @Inject constructor(
    private val coroutines: GuicedCoroutines,
    private val service: GreetingService,
) {
    @VertxEventDefinition("kotlin.hello")
    fun hello(name: String): Future<String> = coroutines.future {
        // Only the message text is sent as the reply, not the whole Greeting.
        service.greet(name).message
    }
}
