/*
 * Guice module, loaded through the IGuiceModule service, that sets up Kotlin support as a side
 * effect of injector configuration. It hands a Kotlin-aware Jackson module to the shared JSON
 * representation through a static call. It also makes the injector create GuicedCoroutines when
 * the injector is built.
 */
package com.dradetor.kotlin.lifecycle;

import com.google.inject.AbstractModule;
import com.dradetor.client.services.lifecycle.IGuiceModule;
import com.dradetor.kotlin.GuicedCoroutines;
import com.dradetor.modules.services.jsonrepresentation.IJsonRepresentation;

import tools.jackson.module.kotlin.KotlinModule;

/**
 * IGuiceModule that registers the Kotlin Jackson module for JSON serialization
 * and binds {@link com.dradetor.kotlin.GuicedCoroutines} as an eager singleton.
 *
 * <p>The Kotlin module is registered via {@link com.dradetor.modules.services.jsonrepresentation.IJsonRepresentation#registerModule
 * IJsonRepresentation.registerModule()}.</p>
 *
 * <p>Implements {@link com.dradetor.client.services.lifecycle.IGuiceModule IGuiceModule} with
 * self-type {@code GuicedKotlinModule}.</p>
 *
 * @see com.dradetor.kotlin.GuicedCoroutines
 */
public final class GuicedKotlinModule
        extends AbstractModule
        implements IGuiceModule<GuicedKotlinModule> {

    @Override
    protected void configure() {
        // The Jackson module is built with the Builder's default settings.
        IJsonRepresentation.registerModule(
                new KotlinModule.Builder().build()
        );
        // An eager binding creates the instance at injector creation instead of on first
        // injection, so KotlinShutdown later closes that same startup instance.
        bind(GuicedCoroutines.class).asEagerSingleton();
    }

}
