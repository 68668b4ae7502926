/*
 * Runs suspending blocks as coroutines on Vert.x contexts inside a call scope and exposes each
 * result as a Vert.x future. start picks or duplicates a context, creates a lazy async task under
 * a shared supervisor, records it in calls, then starts it. The task's completion handler runs on
 * that context to settle the promise, exit the scope once and drop the task from calls. shutdown
 * sets closing, cancels the supervisor and completes stopped once calls drains, and close blocks
 * on that with a timeout.
 */
package com.dradetor.kotlin

import com.google.inject.Inject
import com.google.inject.Singleton
import com.dradetor.client.Environment
import com.dradetor.client.scopes.CallScoper
import io.vertx.core.Context
import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.Vertx
import io.vertx.core.internal.ContextInternal
import io.vertx.kotlin.coroutines.dispatcher
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@Singleton
class GuicedCoroutines @Inject constructor(
    private val vertx: Vertx,
    internal val scoper: CallScoper
) : AutoCloseable {
    /**
     * Under a supervisor, one failing call does not cancel the others, and cancelling the
     * supervisor cancels every running call at once.
     */
    private val supervisor: CompletableJob = SupervisorJob()
    private val lock = Any()
    /**
     * Guarded by lock; when this empties while closing, stopped completes.
     */
    private val calls = linkedSetOf<Job>()
    private val stopped = Promise.promise<Void>()
    /**
     * Set only under lock and never reset, so once set, start always throws.
     */
    private var closing = false

    fun <T> future(block: suspend CoroutineScope.() -> T): Future<T> = start(block).future

    fun <T> start(block: suspend CoroutineScope.() -> T): CoroutineCall<T> {
        synchronized(lock) {
            check(!closing) { "Guiced coroutine runtime is shutting down" }
            val current = Vertx.currentContext()
            require(current == null || current.owner() == vertx) {
                "The current context belongs to another Vert.x runtime"
            }
            // An already started call scope keeps the current context; otherwise the call runs on a duplicated one
            val retained = current != null && scoper.isStartedScope
            val context = if (retained) current as ContextInternal else ((current ?: vertx.orCreateContext) as ContextInternal).duplicate()
            // Ensures exit runs once and only after enter; a lazy task cancelled before its body
            // runs never enters the scope, so exit is skipped.
            val leased = AtomicBoolean(false)
            if (retained) {
                scoper.enter()
                leased.set(true)
            }
            val promise = context.promise<T>()
            val scope = CoroutineScope(supervisor + context.dispatcher())
            // The task starts lazily, so it is in calls and has its completion handler before it
            // can run.
            val task = scope.async(start = CoroutineStart.LAZY) {
                if (!retained) {
                    scoper.enter()
                    leased.set(true)
                }
                // coroutineScope lets the task complete only after every child the block launched
                // has finished.
                coroutineScope(block)
            }
            calls += task
            task.invokeOnCompletion { failure ->
                context.runOnContext {
                    try {
                        // A cancelled task completes with a CancellationException, so the future
                        // fails.
                        if (failure == null) promise.tryComplete(task.getCompleted())
                        else promise.tryFail(failure)
                    } finally {
                        try {
                            if (leased.compareAndSet(true, false)) scoper.exit()
                        } finally {
                            synchronized(lock) {
                                calls -= task
                                // The last call to finish after shutdown began releases stopped.
                                if (closing && calls.isEmpty()) stopped.tryComplete()
                            }
                        }
                    }
                }
            }
            task.start()
            return CoroutineCall(promise.future(), task)
        }
    }

    fun shutdown(): Future<Void> {
        synchronized(lock) {
            if (!closing) {
                closing = true
                supervisor.cancel(CancellationException("Guiced is shutting down"))
                // With no calls in flight, shutdown completes at once; repeated calls return the
                // same future.
                if (calls.isEmpty()) stopped.tryComplete()
            }
        }
        return stopped.future()
    }

    override fun close() {
        // Blocking the event loop here could stall the completions that shutdown is waiting for.
        check(!Context.isOnEventLoopThread()) { "Use shutdown() on an event loop" }
        val seconds = Environment.getSystemPropertyOrEnvironment(
            "DRADETOR_KOTLIN_SHUTDOWN_TIMEOUT_SECONDS", "10"
        ).toLong()
        // A non-numeric value makes toLong throw, and get throws a TimeoutException after the
        // given number of seconds.
        require(seconds > 0) { "DRADETOR_KOTLIN_SHUTDOWN_TIMEOUT_SECONDS must be positive" }
        shutdown().toCompletionStage().toCompletableFuture().get(seconds, TimeUnit.SECONDS)
    }
}
