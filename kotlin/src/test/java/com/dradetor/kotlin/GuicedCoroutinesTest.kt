/*
 * Tests the coroutine runtime as the injector builds it: its calls and their scope and context,
 * cancellation, shutdown and close, and the Kotlin module's lifecycle services.
 */
package com.dradetor.kotlin

import com.dradetor.client.IGuiceContext
import com.dradetor.client.scopes.CallScope
import com.dradetor.client.scopes.CallScoper
import com.dradetor.kotlin.lifecycle.KotlinShutdown
import com.dradetor.modules.services.jsonrepresentation.IJsonRepresentation
import com.google.inject.Key
import com.google.inject.spi.DefaultBindingScopingVisitor
import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.kotlin.coroutines.coAwait
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The call-scope test asks for this class inside two calls and expects one instance within each
 * call and a different one across them.
 */
@CallScope
class Scoped

/**
 * With no no-argument constructor, this reads from JSON only through the Kotlin module, and the
 * mapper test leaves language out so that its default has to be applied.
 */
data class Named(val name: String, val language: String = "Kotlin")

class GuicedCoroutinesTest {
    private lateinit var runtime: GuicedCoroutines

    @BeforeEach
    fun inject() {
        // Paired with the destroy after each test, so no test sees calls or a shut-down runtime
        // left behind by another.
        IGuiceContext.instance().inject()
        runtime = IGuiceContext.get(GuicedCoroutines::class.java)
    }

    @AfterEach
    fun destroy() = IGuiceContext.instance().destroy()

    @Test
    fun `future settles with the block's value after the children it launched`() {
        val child = AtomicBoolean()
        val value = runtime.future {
            // The child sleeps 50 ms after the block has already returned its value, so child is
            // set in time only if the future waits for its children.
            launch { delay(50); child.set(true) }
            "done"
        }.value()
        assertEquals("done", value)
        assertTrue(child.get())
    }

    @Test
    fun `a failing block fails the future`() {
        // The type argument is needed because error returns Nothing; settled waits without
        // rethrowing, so the cause can be read.
        val failed = runtime.future<Unit> { error("boom") }.settled()
        assertEquals("boom", failed.cause().message)
    }

    @Test
    fun `each call in flight on one event loop keeps its own call-scoped object across a suspension`() {
        // The provider is taken outside any call, and each get inside a call resolves against that
        // call's scope.
        val objects = IGuiceContext.instance().inject().getProvider(Scoped::class.java)
        val scoper = IGuiceContext.get(CallScoper::class.java)
        val calls = CompletableFuture<List<Future<Scoped>>>()
        // Both calls start from one event-loop task, and the 20 ms delay lets them interleave
        // before each asks for its object again.
        IGuiceContext.get(Vertx::class.java).runOnContext {
            calls.complete(List(2) {
                runtime.future {
                    assertTrue(scoper.isStartedScope)
                    val scoped = objects.get()
                    delay(20)
                    assertSame(scoped, objects.get())
                    scoped
                }
            })
        }
        // value waits up to 5 seconds per call and rethrows any assertion that failed inside a
        // block.
        val (first, second) = calls.get(5, TimeUnit.SECONDS).map { it.value() }
        assertNotSame(first, second)
    }

    @Test
    fun `a call started inside a started scope keeps that context`() {
        val (outer, inner) = runtime.future {
            // coAwait suspends the outer call until the nested one settles, so both contexts are
            // read while the outer call is still running.
            Vertx.currentContext() to runtime.future { Vertx.currentContext() }.coAwait()
        }.value()
        assertSame(outer, inner)
    }

    @Test
    fun `cancel fails the call's future with a CancellationException carrying the reason`() {
        // waitingCall returns only once the block is running, so the cancel reaches
        // awaitCancellation rather than a call that has not yet started.
        val call = waitingCall(AtomicBoolean())
        call.cancel("stop now")
        val cause = call.future.settled().cause()
        assertInstanceOf(CancellationException::class.java, cause)
        assertEquals("stop now", cause.message)
    }

    @Test
    fun `shutdown cancels every running call and completes once their cleanup has run`() {
        val cleaned = AtomicBoolean()
        val call = waitingCall(cleaned)
        // value rethrows any failure of shutdown; cleaned being true right after it shows that
        // shutdown waited out the 50 ms cleanup.
        runtime.shutdown().value()
        assertTrue(cleaned.get())
        assertTrue(call.future.failed())
    }

    @Test
    fun `start refuses after shutdown and on a context of another Vert-x`() {
        val other = Vertx.vertx()
        try {
            // failureOn runs start on a context of the other Vert.x, which is closed in finally so
            // its threads do not outlive the test.
            assertInstanceOf(IllegalArgumentException::class.java, other.failureOn { runtime.start { } })
        } finally {
            other.close()
        }
        runtime.shutdown().value()
        // After shutdown the refusal is thrown straight to the caller, not reported through a
        // future.
        assertThrows<IllegalStateException> { runtime.start { } }
    }

    @Test
    fun `close refuses an event loop and a non-positive timeout`() {
        // close is called here from a context of the injector's own Vert.x and must be refused
        // there.
        assertInstanceOf(IllegalStateException::class.java, IGuiceContext.get(Vertx::class.java).failureOn { runtime.close() })
        // The timeout is read from this property; it is cleared in finally so later tests get the
        // default.
        System.setProperty("DRADETOR_KOTLIN_SHUTDOWN_TIMEOUT_SECONDS", "0")
        try {
            assertThrows<IllegalArgumentException> { runtime.close() }
        } finally {
            System.clearProperty("DRADETOR_KOTLIN_SHUTDOWN_TIMEOUT_SECONDS")
        }
    }

    @Test
    fun `the Kotlin module is in the shared mapper and the runtime is created with the injector`() {
        assertEquals(Named("Ada"), IJsonRepresentation.getObjectMapper().readValue("""{"name":"Ada"}""", Named::class.java))
        val binding = IGuiceContext.instance().inject().getExistingBinding(Key.get(GuicedCoroutines::class.java))
        // DefaultBindingScopingVisitor gives null for every other scoping, so assertEquals(true,
        // …) passes only for an eager singleton.
        assertEquals(true, binding.acceptScopingVisitor(object : DefaultBindingScopingVisitor<Boolean>() {
            override fun visitEagerSingleton() = true
        }))
    }

    @Test
    fun `destroy closes the runtime after coroutine cleanup, and KotlinShutdown without a context does nothing`() {
        val cleaned = AtomicBoolean()
        // The call is left running so that destroy itself has to cancel it and wait for its
        // cleanup.
        waitingCall(cleaned)
        IGuiceContext.instance().destroy()
        assertTrue(cleaned.get())
        assertThrows<IllegalStateException> { runtime.start { } }
        // Runs after the context is destroyed, and the test passes only if this call throws
        // nothing.
        KotlinShutdown().onDestroy()
    }

    /** Starts a call that waits to be cancelled and then cleans up after a suspension. */
    private fun waitingCall(cleaned: AtomicBoolean): CoroutineCall<Unit> {
        val started = CompletableFuture<Unit>()
        val call = runtime.start<Unit> {
            try {
                started.complete(Unit)
                awaitCancellation()
            } finally {
                // NonCancellable lets delay suspend inside the already-cancelled coroutine;
                // without it delay would throw at once and cleaned would never be set.
                withContext(NonCancellable) {
                    delay(50)
                    cleaned.set(true)
                }
            }
        }
        // Blocks until the block has begun, up to 5 seconds.
        started.get(5, TimeUnit.SECONDS)
        return call
    }

    /** Runs the action on a context of this Vert.x and gives back what it threw. */
    private fun Vertx.failureOn(action: () -> Unit): Throwable? {
        val failure = CompletableFuture<Throwable?>()
        // runCatching turns a throw into the completed value, and null stands for an action that
        // threw nothing.
        runOnContext { failure.complete(runCatching(action).exceptionOrNull()) }
        return failure.get(5, TimeUnit.SECONDS)
    }

    private fun <T> Future<T>.settled(): Future<T> = also {
        // handle swallows the failure so get neither throws ExecutionException nor returns before
        // the future settles; the same future is then returned.
        toCompletionStage().toCompletableFuture().handle { _, _ -> }.get(5, TimeUnit.SECONDS)
    }

    /**
     * A failed future throws its cause here; otherwise its result is returned.
     */
    private fun <T> Future<T>.value(): T = settled().also { future -> future.cause()?.let { throw it } }.result()
}
