/**
 * Kotlin integration module.
 *
 * <p>{@link com.dradetor.kotlin.lifecycle.GuicedKotlinModule} registers the Kotlin
 * Jackson module and eagerly binds {@link com.dradetor.kotlin.GuicedCoroutines}.</p>
 */
module com.dradetor.kotlin
{

    // Transitive requirements let modules that read this one also read Vert.x, the Kotlin standard
    // library and coroutines without declaring them.
    requires transitive com.dradetor.vertx;

    requires transitive vertx.lang.kotlin.coroutines;
    requires transitive kotlin.stdlib;
    requires transitive kotlinx.coroutines.core;
    requires com.dradetor.jsonrepresentation;
    requires tools.jackson.module.kotlin;

    exports com.dradetor.kotlin;

    // Guice needs reflective access to build GuicedCoroutines and the lifecycle classes; opens
    // grants it without exporting the lifecycle package.
    opens com.dradetor.kotlin to com.google.guice;
    opens com.dradetor.kotlin.lifecycle to com.google.guice;

    // SPI fulfillments
    provides com.dradetor.client.services.lifecycle.IGuiceModule with com.dradetor.kotlin.lifecycle.GuicedKotlinModule;
    // Registering the pre-destroy service lets the lifecycle discover KotlinShutdown, which closes
    // GuicedCoroutines.
    provides com.dradetor.client.services.lifecycle.IGuicePreDestroy with com.dradetor.kotlin.lifecycle.KotlinShutdown;
}
