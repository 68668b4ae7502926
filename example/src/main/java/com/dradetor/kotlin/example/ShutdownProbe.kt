/*
 * Starts a coroutine that waits until it is cancelled, so callers can see when it has started and
 * confirm that cleanup ran within the call scope.
 */
package com.dradetor.kotlin.example

import com.dradetor.client.IGuiceContext
import com.dradetor.client.scopes.CallScoper
import com.dradetor.kotlin.CoroutineCall
import com.dradetor.kotlin.GuicedCoroutines

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ShutdownProbe(runtime: GuicedCoroutines) {
    /**
     * Completed once the coroutine body begins, so callers can wait for it before cancelling.
     */
    val started = CompletableFuture<Void>()
    val cleaned = AtomicBoolean()

    /**
     * The body never returns normally, because awaitCancellation only ends by throwing.
     */
    val call: CoroutineCall<String> = runtime.start {
        try {
            started.complete(null)
            awaitCancellation()
        } catch (cause: Throwable) {
            // Cleanup must still run inside the call scope after cancellation.
            withContext(NonCancellable) {
                delay(20)
                val scoper = IGuiceContext.get(CallScoper::class.java)
                check(scoper.isStartedScope)
                cleaned.set(true)
            }
            // Rethrows the original cause after cleanup, so the call still ends with it.
            throw cause
        }
    }
}
