/*
 * Pre-destroy hook that finds the default Guice context at shutdown and closes the
 * GuicedCoroutines singleton through its existing binding. A missing context, injector or binding
 * each ends the method quietly, so shutting down before or without startup does nothing.
 */
package com.dradetor.kotlin.lifecycle;

import com.google.inject.Binding;
import com.google.inject.Key;
import com.dradetor.client.IGuiceContext;
import com.dradetor.client.services.lifecycle.IGuicePreDestroy;
import com.dradetor.kotlin.GuicedCoroutines;

/**
 * Shutdown hook that closes the {@link com.dradetor.kotlin.GuicedCoroutines} instance,
 * if the default context has an injector with a binding for it.
 *
 * <p>Operates at {@link Integer#MAX_VALUE}&nbsp;-&nbsp;2000 sort order.</p>
 */
public final class KotlinShutdown
        implements IGuicePreDestroy<KotlinShutdown>
{

    @Override
    public void onDestroy()
    {
        IGuiceContext<?> context = IGuiceContext.contexts.get("default");
        if (context == null)
        {
            return;
        }
        context.existingInjector().ifPresent(injector -> {
            // getExistingBinding returns null instead of creating a just-in-time binding, so Guice
            // never builds a GuicedCoroutines only to close it.
            Binding<GuicedCoroutines> binding = injector.getExistingBinding(Key.get(GuicedCoroutines.class));
            if (binding == null)
            {
                return;
            }
            // Because the binding is an eager singleton, the provider returns the instance created
            // at startup.
            binding.getProvider().get().close();
        });
    }

    @Override
    public Integer shutdownSortOrder()
    {
        return Integer.MAX_VALUE - 2000;
    }
}
