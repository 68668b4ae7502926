/*
 * Builds a greeting while checking that call-scoped state stays intact across a suspension.
 */
package com.dradetor.kotlin.example

import com.google.inject.Inject
import com.google.inject.Provider

import kotlinx.coroutines.delay

/** Suspending service reused by REST and event-bus code. */
class GreetingService @Inject constructor(
    private val calls: Provider<GreetingCall>,
) {
    suspend fun greet(name: String): Greeting {
        val call = calls.get()
        call.name = name

        /* Suspends here; the resume may be on a different worker/thread. */
        delay(10)

        // Fails with IllegalStateException if the provider yields another instance after resuming,
        // or if another request changed the name.
        check(call === calls.get() && call.name == name) {
            "Call scope was lost or shared with another request"
        }
        return Greeting("Hello, $name")
    }
}
