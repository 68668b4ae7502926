/*
 * Pairs a coroutine call's result future with its job, so callers can await the result or cancel
 * the coroutine with a reason.
 */
package com.dradetor.kotlin

import io.vertx.core.Future
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class CoroutineCall<T> internal constructor(
    val future: Future<T>,
    private val job: Job
) {
    @JvmOverloads
    fun cancel(reason: String = "Guiced coroutine call cancelled") {
        job.cancel(CancellationException(reason))
    }
}
